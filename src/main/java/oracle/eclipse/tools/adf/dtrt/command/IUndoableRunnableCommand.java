package oracle.eclipse.tools.adf.dtrt.command;

/**
 * A runnable command with a fluent way to set its execution runnable.
 */
public interface IUndoableRunnableCommand extends IRunnableCommand {
	IUndoableRunnableCommand setRunnable(String label, Runnable runnable);
}
