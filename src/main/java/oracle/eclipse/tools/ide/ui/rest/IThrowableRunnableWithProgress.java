package oracle.eclipse.tools.ide.ui.rest;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * A {@link IRunnableWithProgress} that can throw an Exception in its
 * {@link #throwableRun(IProgressMonitor)} method.
 */
@FunctionalInterface
public interface IThrowableRunnableWithProgress
  extends IRunnableWithProgress {

  /**
   * Runs the operation with the given progress monitor.
   * @param monitor A non-null progress monitor.
   * @throws Exception If the operation thrown an error.
   */
  void throwableRun(IProgressMonitor monitor)
    throws Exception;

  /**
   * Adapts the checked-exception form to the JFace contract: InvocationTargetException and
   * InterruptedException pass through unchanged so cancellation is preserved, and every other
   * exception is wrapped once in an InvocationTargetException.
   */
  @Override
  default void run(IProgressMonitor monitor)
    throws InvocationTargetException, InterruptedException {
    try {
      throwableRun(monitor);
    }
    catch(InvocationTargetException|InterruptedException ex) {
      throw ex;
    }
    catch(Exception ex) {
      throw new InvocationTargetException(ex);
    }
  }
}
