package oracle.eclipse.tools.adf.dtrt.context.command;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;

/**
 * A command created by an executable context for its own objects.
 */
public interface IContextCommand extends ICommand {
}
