/*
 * Groups child commands into one undoable unit: execute and redo run the children in the order
 * they were added, undo runs them last to first, and all three go through the shared run method.
 * The lastOperation field gates this. run accepts only the operation that
 * CommandOperation.nextOperation allows: execution first, then undo and redo in turn. addCommand
 * refuses new children once any operation has succeeded. A failed execution undoes the children
 * that had finished before rethrowing, and any failure leaves lastOperation unchanged.
 */
package oracle.eclipse.tools.adf.dtrt.command;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Runs its commands in order, and undoes them in reverse order.
 */
public class CompoundCommand implements ICommand {
	private final String label;
	/**
	 * Not final because dispose sets it to null.
	 */
	private List<ICommand> commands = new ArrayList<>();
	/**
	 * Null until the first successful operation; each later success overwrites it.
	 */
	private CommandOperation lastOperation;

	public CompoundCommand(String label) {
		this.label = label;
	}

	public CompoundCommand addCommand(ICommand command) {
		if (lastOperation != null) {
			throw new IllegalStateException("Settings cannot change once the command has run"); //$NON-NLS-1$
		}
		if (command != null) {
			commands.add(command);
		}
		return this;
	}

	public int size() {
		return commands.size();
	}

	@Override
	public String getLabel() {
		// An explicit label wins; with a null label the first child's label is used, and with no
		// children the result is null.
		return label != null || commands.isEmpty() ? label : commands.get(0).getLabel();
	}

	@Override
	public CommandOperation getLastOperation() {
		return lastOperation;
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
		// After execute the next allowed operation is UNDO, so calling execute or redo again at
		// that point throws.
		if (operation != CommandOperation.nextOperation(this)) {
			throw new IllegalStateException(operation + " is not allowed after " + lastOperation); //$NON-NLS-1$
		}
		SubMonitor sm = SubMonitor.convert(monitor, commands.size());
		int n = commands.size(), done = 0;
		try {
			for (; done < n; done++) {
				// Undo maps done to n - 1 - done, so with 3 children it visits indexes 2, 1, 0.
				ICommand command = commands.get(operation == CommandOperation.UNDO ? n - 1 - done : done);
				if (operation == CommandOperation.EXECUTION) {
					command.execute(sm.split(1));
				} else if (operation == CommandOperation.UNDO) {
					command.undo(sm.split(1));
				} else {
					command.redo(sm.split(1));
				}
			}
		} catch (Exception e) {
			// a failed execution takes back the commands that already ran
			if (operation == CommandOperation.EXECUTION) {
				// done still holds the index of the child that threw, so the pre-decrement starts
				// at the last child that finished and leaves the failing one alone; these undos
				// get no monitor.
				while (--done >= 0) {
					commands.get(done).undo(null);
				}
			}
			throw e;
		}
		// Reached only when every child succeeded, so a failed run leaves the compound's state as
		// it was.
		lastOperation = operation;
	}

	@Override
	public List<?> getAffectedObjects() {
		List<Object> objects = new ArrayList<>();
		for (ICommand command : commands) {
			objects.addAll(command.getAffectedObjects());
		}
		return objects;
	}

	@Override
	public ICommandStack getCommandStack() {
		// The stack is taken from the first child only.
		return commands.isEmpty() ? null : commands.get(0).getCommandStack();
	}

	@Override
	public CompoundCommand clone() {
		CompoundCommand clone = new CompoundCommand(label);
		// addCommand is called on the new compound, which has never run, so its state check
		// passes.
		commands.forEach(c -> clone.addCommand(c.clone()));
		return clone;
	}

	@Override
	public void dispose() {
		// The null check makes a second dispose do nothing.
		if (commands != null) {
			DTRTUtil.dispose(commands);
			commands = null;
		}
	}
}
