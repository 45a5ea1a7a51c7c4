package oracle.eclipse.tools.adf.dtrt.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * The role of a project in a mobile application, read from the natures in its description: every
 * project of the application has {@link #MOBILE_APPLICATION_NATURE}, its view project also
 * {@link #VIEW_PROJECT_NATURE}.
 */
public enum DTRTApplicationProjectType {
	/** The assembly project of the application. */
	ASSEMBLY(false),
	/** The view project of the application. */
	VIEW(true);

	public static final String MOBILE_APPLICATION_NATURE = "oracle.eclipse.tools.rest.ide.mobileApplicationNature"; //$NON-NLS-1$
	public static final String VIEW_PROJECT_NATURE = "oracle.eclipse.tools.rest.ide.viewProjectNature"; //$NON-NLS-1$

	private final boolean view;

	DTRTApplicationProjectType(boolean view) {
		this.view = view;
	}

	/**
	 * @return the type of the project, or null when it is not an open project of a mobile application
	 */
	public static DTRTApplicationProjectType getApplicationProjectType(IProject project) {
		try {
			if (project != null && project.isOpen() && project.getDescription().hasNature(MOBILE_APPLICATION_NATURE)) {
				return project.getDescription().hasNature(VIEW_PROJECT_NATURE) ? VIEW : ASSEMBLY;
			}
		} catch (CoreException e) {
			// no readable description: not an application project
		}
		return null;
	}

	/**
	 * @return true: every type is a project of a mobile application
	 */
	public boolean isMobileApplicationProject() {
		return true;
	}

	public boolean isViewProject() {
		return view;
	}
}
