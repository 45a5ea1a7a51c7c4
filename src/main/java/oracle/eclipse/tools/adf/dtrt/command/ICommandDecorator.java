package oracle.eclipse.tools.adf.dtrt.command;

/**
 * A command that wraps another command.
 */
public interface ICommandDecorator {
	ICommand getDecoratedCommand();
}
