/*
 * Sends execute, undo and redo down one path: the requested operation must be the one
 * CommandOperation.nextOperation allows, then the matching assert hook may add errors to a status,
 * and the matching do hook runs only if no error was added. lastOperation records the last
 * operation that completed, and checkExecuted uses it to freeze settings once the command has run.
 */
package oracle.eclipse.tools.adf.dtrt.vcommon.command;

import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.command.ICommandStack;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.context.command.IContextCommand;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * Base of the context commands: each operation checks its preconditions (<code>assertX</code>, which throw or add
 * errors to the status) and then performs it (<code>doX</code>).
 */
public abstract class CommandImpl implements IContextCommand {
	/**
	 * The context given to the constructor, returned as the command stack; subclasses cast it back
	 * to reach the context.
	 */
	private final IOEPEExecutableContext commandStack;
	private CommandOperation lastOperation;
	private boolean disposed;

	protected CommandImpl(IOEPEExecutableContext commandStack) {
		this.commandStack = Objects.requireNonNull(commandStack);
	}

	@Override
	public ICommandStack getCommandStack() {
		return commandStack;
	}

	@Override
	public CommandOperation getLastOperation() {
		return lastOperation;
	}

	/**
	 * @throws IllegalStateException once the command has run: settings cannot change then
	 */
	protected void checkExecuted() {
		if (lastOperation != null) {
			throw new IllegalStateException(Messages.commandExecuted);
		}
	}

	@Override
	public void execute(IProgressMonitor monitor) throws Exception {
		run(CommandOperation.EXECUTION, monitor);
	}

	@Override
	public void undo(IProgressMonitor monitor) throws Exception {
		run(CommandOperation.UNDO, monitor);
	}

	@Override
	public void redo(IProgressMonitor monitor) throws Exception {
		run(CommandOperation.REDO, monitor);
	}

	private void run(CommandOperation operation, IProgressMonitor monitor) throws Exception {
		// A disposed command rejects every operation, and so does any operation other than the one
		// nextOperation gives for this command.
		if (disposed || operation != CommandOperation.nextOperation(this)) {
			throw new IllegalStateException(Messages.bind(Messages.invalidOperation, operation, getLabel()));
		}
		MultiStatus status = new MultiStatus("oracle.eclipse.tools.rest.ide", 0, //$NON-NLS-1$
			Messages.bind(Messages.invalidOperation, operation, getLabel()), null);
		if (operation == CommandOperation.EXECUTION) {
			assertExecution(status);
		} else if (operation == CommandOperation.UNDO) {
			assertUndo(status);
		} else {
			assertRedo(status);
		}
		// Warnings and infos added by the hooks don't stop the operation; only ERROR severity
		// does, raised as a CoreException that carries every collected entry.
		if (status.getSeverity() == IStatus.ERROR) {
			throw new CoreException(status);
		}
		if (operation == CommandOperation.EXECUTION) {
			doExecute(monitor);
		} else if (operation == CommandOperation.UNDO) {
			doUndo(monitor);
		} else {
			doRedo(monitor);
		}
		// Set only after the do hook returns, so a failed operation leaves lastOperation as it was
		// before the call.
		lastOperation = operation;
	}

	/**
	 * Checks that the command can execute: throws or adds errors to the status.
	 */
	protected void assertExecution(MultiStatus multiStatus) throws Exception {
	}

	protected abstract void doExecute(IProgressMonitor monitor) throws Exception;

	protected void assertUndo(MultiStatus multiStatus) throws Exception {
	}

	protected abstract void doUndo(IProgressMonitor monitor) throws Exception;

	protected void assertRedo(MultiStatus multiStatus) throws Exception {
	}

	protected abstract void doRedo(IProgressMonitor monitor) throws Exception;

	/**
	 * @return a copy with the same settings that has not run
	 */
	@Override
	public CommandImpl clone() {
		try {
			CommandImpl clone = (CommandImpl)super.clone();
			// Resetting lastOperation lets the copy start again from execution and accept setters;
			// the other fields are copied shallowly, as Object.clone does.
			clone.lastOperation = null;
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void dispose() {
		// Only marks the command, after which run refuses every operation.
		disposed = true;
	}
}
