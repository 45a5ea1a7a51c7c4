package oracle.eclipse.tools.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Progress monitor helpers that accept a null monitor.
 */
public final class ProgressMonitorUtil {
	private ProgressMonitorUtil() {
	}

	public static void beginTask(IProgressMonitor monitor, int totalWork) {
		if (monitor != null) {
			monitor.beginTask("", totalWork); //$NON-NLS-1$
		}
	}

	/**
	 * @return a monitor for the given ticks of the monitor's task (a null monitor for null)
	 */
	@SuppressWarnings("deprecation")
	public static IProgressMonitor submon(IProgressMonitor monitor, int ticks) {
		return monitor != null ? new SubProgressMonitor(monitor, ticks) : new NullProgressMonitor();
	}

	public static void worked(IProgressMonitor monitor, int work) {
		if (monitor != null) {
			monitor.worked(work);
		}
	}

	public static void done(IProgressMonitor monitor) {
		if (monitor != null) {
			monitor.done();
		}
	}

	/**
	 * @throws InterruptedException when the monitor is canceled
	 */
	public static void checkIfCanceled(IProgressMonitor monitor) throws InterruptedException {
		if (monitor != null && monitor.isCanceled()) {
			throw new InterruptedException();
		}
	}
}
