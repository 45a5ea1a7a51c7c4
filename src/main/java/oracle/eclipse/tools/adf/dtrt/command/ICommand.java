package oracle.eclipse.tools.adf.dtrt.command;

import java.util.List;

import oracle.eclipse.tools.adf.dtrt.util.IDisposable;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An undoable operation run by a command stack (the executable context).
 */
public interface ICommand extends IDisposable, Cloneable {
	/**
	 * The operations a command performs.
	 */
	enum CommandOperation {
		EXECUTION, UNDO, REDO;

		/**
		 * @return the operation the command performs next: execution first, then undo and redo in turn
		 */
		public static CommandOperation nextOperation(ICommand command) {
			CommandOperation last = command.getLastOperation();
			return last == null ? EXECUTION : last == UNDO ? REDO : UNDO;
		}
	}

	String getLabel();

	/**
	 * @return <code>null</code> before the first execution, otherwise the last operation performed
	 */
	CommandOperation getLastOperation();

	void execute(IProgressMonitor monitor) throws Exception;

	void undo(IProgressMonitor monitor) throws Exception;

	void redo(IProgressMonitor monitor) throws Exception;

	/**
	 * @return the objects changed by the last operation, never <code>null</code>
	 */
	List<?> getAffectedObjects();

	ICommandStack getCommandStack();

	/**
	 * @return a command with the same settings and none of the execution state
	 */
	ICommand clone();

	@Override
	void dispose();
}
