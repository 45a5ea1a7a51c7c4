// Stands in for the project natures that the host's mobile application tool gives its projects
// (DTRTApplicationProjectType.MOBILE_APPLICATION_NATURE and VIEW_PROJECT_NATURE): they only mark the projects.
package rest.ide.stubs;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The runtime of both natures: a marker with no builder to add or remove.
 */
public class ApplicationNature implements IProjectNature {
	private IProject project;

	@Override
	public void configure() {
		// a marker: nothing to set up
	}

	@Override
	public void deconfigure() {
		// a marker: nothing to take down
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
