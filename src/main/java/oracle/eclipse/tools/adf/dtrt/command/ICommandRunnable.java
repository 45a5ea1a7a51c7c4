package oracle.eclipse.tools.adf.dtrt.command;

import java.util.List;

import oracle.eclipse.tools.adf.dtrt.util.IDisposable;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A runnable that performs the execution, undo or redo of an {@link IRunnableCommand}.
 */
public interface ICommandRunnable extends Runnable, IDisposable {
	/**
	 * @return the affected objects, can be <code>null</code>
	 */
	List<?> run(ICommandStack commandStack, ICommand.CommandOperation operation, IProgressMonitor monitor)
		throws Exception;

	/**
	 * @return <code>true</code> if the later runnable was folded into this one
	 */
	boolean merge(ICommandRunnable commandRunnable);

	@Override
	void dispose();

	boolean isDisposed();
}
