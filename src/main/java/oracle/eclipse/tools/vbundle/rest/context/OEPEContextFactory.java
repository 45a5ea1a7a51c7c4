/*
 * Answers the DTRT framework's context requests for a resource. It returns a new REST service
 * context only when asked for the REST service context type and the resource's project is both a
 * mobile application project and a view project. Every other case, including a resource with no
 * project, returns null.
 */
package oracle.eclipse.tools.vbundle.rest.context;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEContextFactory;
import oracle.eclipse.tools.adf.dtrt.util.DTRTApplicationProjectType;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Creates REST service contexts for the resources of mobile application view projects.
 */
final class OEPEContextFactory implements IOEPEContextFactory {
	/**
	 * Shared instance; the private constructor allows no other.
	 */
	static final OEPEContextFactory INSTANCE = new OEPEContextFactory();

	private OEPEContextFactory() {
	}

	@Override
	public IOEPEContext createContext(IResource resource, Class<? extends IOEPEContext> type) {
		// Any other requested type, or a null resource, returns null before the project is read.
		if (type != IRESTServiceContext.class || resource == null) {
			return null;
		}
		IProject project = resource.getProject();
		DTRTApplicationProjectType projectType =
			project != null ? DTRTApplicationProjectType.getApplicationProjectType(project) : null;
		return projectType != null && projectType.isMobileApplicationProject() && projectType.isViewProject() ?
			new RESTServiceContext() : null;
	}
}
