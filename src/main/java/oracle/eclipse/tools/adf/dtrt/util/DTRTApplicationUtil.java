package oracle.eclipse.tools.adf.dtrt.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Utilities of mobile application projects (see {@link DTRTApplicationProjectType}).
 */
public final class DTRTApplicationUtil {
	private DTRTApplicationUtil() {
	}

	/**
	 * @return the assembly project of the resource's application: its project when that is the
	 *         assembly project, otherwise the first assembly project among the projects that its
	 *         project references (in the project description) or that reference it; null if none
	 */
	public static IProject getAssemblyProject(IResource resource) {
		IProject project = resource != null ? resource.getProject() : null;
		if (DTRTApplicationProjectType.getApplicationProjectType(project) == DTRTApplicationProjectType.ASSEMBLY) {
			return project;
		}
		if (project != null && project.isOpen()) {
			try {
				for (IProject[] projects : new IProject[][] { project.getDescription().getReferencedProjects(),
					project.getReferencingProjects() }) {
					for (IProject candidate : projects) {
						if (DTRTApplicationProjectType.getApplicationProjectType(candidate) == DTRTApplicationProjectType.ASSEMBLY) {
							return candidate;
						}
					}
				}
			} catch (CoreException e) {
				// no readable description: no assembly project
			}
		}
		return null;
	}
}
