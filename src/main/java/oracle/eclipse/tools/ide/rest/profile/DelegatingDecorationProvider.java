/*
 * Combines the decoration handles from every provider that a shared static manager returns for a
 * REST object, and yields an empty list for any other kind of context or object.
 */
package oracle.eclipse.tools.ide.rest.profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.provider.IDecorationProvider;
import oracle.eclipse.tools.adf.dtrt.ui.util.DecoratedImageManager;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;

/**
 * Delegating profile object decoration provider.
 *
 */
public class DelegatingDecorationProvider implements IDecorationProvider {
	private static final DelegatingDecorationProviderManager MANAGER = new DelegatingDecorationProviderManager();

	public List<DecoratedImageManager.DecorationHandle> computeDebugDecorationHandles(final IOEPEContext context,
			final IObject object) {
		// Both checks must hold; a context or object that is not a REST one gets an empty list,
		// never null.
		if (context instanceof IRESTServiceContext && object instanceof IRESTObject) {
			final List<DecoratedImageManager.DecorationHandle> decorations = new ArrayList<>();
			// Handles from each provider are appended in the order the manager returns the
			// providers.
			for (final AbstractProfileObjectDecorationProvider<? extends IRESTObject> dp : MANAGER
					.getDecorationProviders((IRESTObject) object)) {
				decorations.addAll(dp.computeDecorationHandles((IRESTServiceContext) context, (IRESTObject) object));
			}
			// Returned as a read-only list, so callers cannot add to or remove from the combined
			// handles.
			return Collections.unmodifiableList(decorations);
		}
		return Collections.emptyList();
	}
}
