package oracle.eclipse.tools.adf.dtrt.util.emf;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * EMF helpers.
 */
public final class EMFUtil {
	private EMFUtil() {
	}

	/**
	 * Gets the resource of the file in the set, creating it for the content type, and loads it.
	 */
	public static Resource load(ResourceSet resourceSet, IFile file, String contentTypeId) throws Exception {
		URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
		Resource resource = resourceSet.getResource(uri, false);
		if (resource == null) {
			resource = resourceSet.createResource(uri, contentTypeId);
			if (resource == null) {
				throw new IllegalStateException("No resource factory for " + contentTypeId); //$NON-NLS-1$
			}
		}
		if (!resource.isLoaded()) {
			resource.load(resourceSet.getLoadOptions());
		}
		return resource;
	}
}
