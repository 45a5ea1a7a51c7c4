/*
 * Removes a value from the property of the object by delegating to the property's multi-value
 * handler; the recording superclass captures the model changes for undo and redo.
 */
package oracle.eclipse.tools.adf.dtrt.vcommon.command;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.context.command.IRemoveCommand;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Removes a value through the multi-value handler of the property.
 */
public class BasicRemoveCommand extends EMFRecordingCommand<IRemoveCommand> implements IRemoveCommand {
	public BasicRemoveCommand(IOEPEExecutableContext context) {
		super(context);
	}

	@Override
	public String getLabel() {
		return Messages.bind(Messages.removeCommandLabel, getTargetLabel());
	}

	@Override
	protected void doRun(IProgressMonitor monitor) throws Exception {
		// The handler gets the index before the value, the reverse of the order used for add.
		getMultiValueHandler().remove(getContext(), getObject(), getIndex(), getValue());
	}
}
