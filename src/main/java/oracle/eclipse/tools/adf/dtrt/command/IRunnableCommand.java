package oracle.eclipse.tools.adf.dtrt.command;

/**
 * A command that runs {@link Runnable}s, usually one {@link ICommandRunnable} for all operations.
 */
public interface IRunnableCommand extends ICommand {
	IRunnableCommand setExecutionRunnable(String label, Runnable runnable);

	IRunnableCommand setUndoRunnable(Runnable runnable);

	IRunnableCommand setRedoRunnable(Runnable runnable);

	Runnable getExecutionRunnable();
}
