package oracle.eclipse.tools.adf.dtrt.util;

import org.eclipse.core.resources.IResource;

/**
 * Display text of workspace resources.
 */
public final class DescribableResource {
	private DescribableResource() {
	}

	/**
	 * @return the full workspace path of the resource, e.g. <code>/project/folder/file.xmi</code>
	 */
	public static String toString(IResource resource) {
		return resource == null ? "" : resource.getFullPath().toString(); //$NON-NLS-1$
	}
}
