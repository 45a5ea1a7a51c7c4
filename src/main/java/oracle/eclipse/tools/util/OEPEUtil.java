package oracle.eclipse.tools.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * General helpers: statuses, EMF persistence, streams and strings.
 */
public final class OEPEUtil {
	/**
	 * What a save does with a resource.
	 */
	public enum PersistenceAction {
		CREATE, SAVE, DELETE
	}

	private OEPEUtil() {
	}

	/**
	 * @return <code>true</code> if the status does not block an operation: no status, or a severity below error
	 */
	public static boolean canPerformOperation(IStatus status) {
		return status == null || status.getSeverity() < IStatus.ERROR;
	}

	/**
	 * @return the innermost status that carries the highest severity
	 */
	public static IStatus getLeafStatus(IStatus status) {
		while (status != null && status.isMultiStatus() && status.getChildren().length > 0) {
			IStatus leaf = status.getChildren()[0];
			for (IStatus child : status.getChildren()) {
				if (child.getSeverity() > leaf.getSeverity()) {
					leaf = child;
				}
			}
			status = leaf;
		}
		return status;
	}

	/**
	 * @return the resource set of the object's resource, or <code>null</code>
	 */
	public static ResourceSet getResourceSet(EObject eObject) {
		return eObject != null && eObject.eResource() != null ? eObject.eResource().getResourceSet() : null;
	}

	/**
	 * Unloads and removes all the resources of the set.
	 */
	public static void unloadResources(ResourceSet resourceSet) {
		for (Resource resource : new ArrayList<>(resourceSet.getResources())) {
			resource.unload();
		}
		resourceSet.getResources().clear();
	}

	/**
	 * Groups resources by the start of their URI (<code>platform:/resource</code> for workspace files, else the
	 * scheme) and then by what a save does with them.
	 *
	 * @param shouldDelete tells the resources whose file is deleted
	 * @param sort <code>true</code> to order each list by URI
	 */
	public static Map<String, Map<PersistenceAction, List<Resource>>> analyzeResources(Set<Resource> resources,
		Predicate<Resource> shouldDelete, boolean sort, IProgressMonitor monitor) {
		SubMonitor sm = SubMonitor.convert(monitor, resources.size());
		Map<String, Map<PersistenceAction, List<Resource>>> map = new LinkedHashMap<>();
		for (Resource resource : resources) {
			URI uri = resource.getURI();
			String key = uri.isPlatformResource() ? "platform:/resource" : String.valueOf(uri.scheme()); //$NON-NLS-1$
			PersistenceAction action = shouldDelete != null && shouldDelete.test(resource) ? PersistenceAction.DELETE :
				exists(resource) ? PersistenceAction.SAVE : PersistenceAction.CREATE;
			map.computeIfAbsent(key, k -> new EnumMap<>(PersistenceAction.class))
				.computeIfAbsent(action, a -> new ArrayList<>()).add(resource);
			sm.worked(1);
		}
		if (sort) {
			map.values().forEach(
				m -> m.values().forEach(l -> l.sort(Comparator.comparing(r -> r.getURI().toString()))));
		}
		return map;
	}

	private static boolean exists(Resource resource) {
		ResourceSet resourceSet = resource.getResourceSet();
		return resourceSet != null && resourceSet.getURIConverter().exists(resource.getURI(), null);
	}

	/**
	 * Creates, saves or deletes (the storage only) the resources.
	 *
	 * @throws InterruptedException if the monitor is canceled
	 */
	public static void save(Collection<Map<PersistenceAction, List<Resource>>> maps, IProgressMonitor monitor)
		throws InterruptedException, Exception {
		int count = 0;
		for (Map<PersistenceAction, List<Resource>> map : maps) {
			for (List<Resource> list : map.values()) {
				count += list.size();
			}
		}
		SubMonitor sm = SubMonitor.convert(monitor, count);
		for (Map<PersistenceAction, List<Resource>> map : maps) {
			for (Map.Entry<PersistenceAction, List<Resource>> entry : map.entrySet()) {
				for (Resource resource : entry.getValue()) {
					if (sm.isCanceled()) {
						throw new InterruptedException();
					}
					if (entry.getKey() == PersistenceAction.DELETE) {
						// the resource stays in its set: only its file goes
						resource.getResourceSet().getURIConverter().delete(resource.getURI(), null);
					} else {
						resource.save(null);
					}
					sm.worked(1);
				}
			}
		}
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] read(InputStream in, int bufferSize) throws IOException {
		try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			byte[] buffer = new byte[Math.max(bufferSize, 1)];
			for (int n; (n = input.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	/**
	 * @return the last segment of the path of the URI, or <code>null</code>
	 */
	public static String getLastSegment(String path) {
		if (path == null) {
			return null;
		}
		String p = path.replaceFirst("[?#].*$", "").replaceAll("/+$", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String segment = p.substring(p.lastIndexOf('/') + 1);
		return segment.isEmpty() ? null : segment;
	}

	public static String getLastSegment(java.net.URI uri) {
		return uri != null ? getLastSegment(uri.getPath()) : null;
	}

	public static <T> List<T> toList(Iterable<? extends T> iterable) {
		List<T> list = new ArrayList<>();
		iterable.forEach(list::add);
		return list;
	}
}
