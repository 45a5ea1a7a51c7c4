/*
 * Adds the value at the index, -1 unless set, to the property of the object by delegating to the
 * property's multi-value handler; the recording superclass captures the resulting model changes
 * for undo and redo.
 */
package oracle.eclipse.tools.adf.dtrt.vcommon.command;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.context.command.IAddCommand;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Adds a value through the multi-value handler of the property.
 */
public class BasicAddCommand extends EMFRecordingCommand<IAddCommand> implements IAddCommand {
	public BasicAddCommand(IOEPEExecutableContext context) {
		super(context);
	}

	@Override
	public String getLabel() {
		return Messages.bind(Messages.addCommandLabel, getTargetLabel());
	}

	@Override
	protected void doRun(IProgressMonitor monitor) throws Exception {
		getMultiValueHandler().add(getContext(), getObject(), getValue(), getIndex());
	}
}
