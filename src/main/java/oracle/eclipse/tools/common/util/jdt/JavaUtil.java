package oracle.eclipse.tools.common.util.jdt;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;

/**
 * Utilities of Java projects.
 */
public final class JavaUtil {
	private JavaUtil() {
	}

	/**
	 * @return true when the project is open and has the Java nature
	 */
	public static boolean hasJavaNature(IProject project) {
		try {
			return project != null && project.isOpen() && project.hasNature(JavaCore.NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}
}
