/*
 * Gives empty bodies to the context listener callbacks, so a subclass overrides only the
 * notifications it cares about and inherits no-op handling for the rest; the pre-command check is
 * the one callback with a result.
 */
package oracle.eclipse.tools.adf.dtrt.util;

import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.context.IContextListener;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.object.IObject;

/**
 * A context listener that ignores every notification and allows every command; subclasses override what they need.
 */
public class ExecutableContextAdapter implements IContextListener {
	@Override
	public void handleReversibleExternalChange(IOEPEContext context) {
	}

	@Override
	public void handleExternalChange(IOEPEContext context, Set<? extends IObject> invalidObjects) {
	}

	@Override
	public void handleSave(IOEPEExecutableContext context, IOEPEExecutableContext.ISaveSummary saveSummary) {
	}

	@Override
	public boolean handlePreCommandOperation(IOEPEExecutableContext context, ICommand command) {
		// Answering true lets every command proceed, so a subclass that only observes commands
		// never has to implement this check itself.
		return true;
	}

	@Override
	public void handleCommand(IOEPEExecutableContext context, ICommand command) {
	}
}
