package oracle.eclipse.tools.adf.dtrt.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;

/**
 * Reports which of a set of resources a workspace change touched.
 *
 * @param <R> the resource type
 */
public abstract class MatchingResourceChangeListener<R extends IResource> implements IResourceChangeListener {
	/**
	 * @return the resources to watch
	 */
	public abstract Collection<? extends R> getResourcesToMatch();

	/**
	 * Called for each change event with the watched resources whose delta matched, possibly none.
	 */
	public abstract void matchedResources(Set<R> resources);

	/**
	 * @return <code>true</code> if the delta of a watched resource counts
	 */
	protected boolean isMatchingDelta(IResourceDelta delta) {
		return delta.getKind() != IResourceDelta.NO_CHANGE;
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta rootDelta = event.getDelta();
		if (rootDelta != null) {
			Set<R> resources = new LinkedHashSet<>();
			for (R resource : new ArrayList<>(getResourcesToMatch())) {
				IResourceDelta delta = rootDelta.findMember(resource.getFullPath());
				if (delta != null && isMatchingDelta(delta)) {
					resources.add(resource);
				}
			}
			matchedResources(resources);
		}
	}
}
