package oracle.eclipse.tools.adf.dtrt.command;

/**
 * Runs commands and keeps them for undo and redo.
 */
public interface ICommandStack {
}
