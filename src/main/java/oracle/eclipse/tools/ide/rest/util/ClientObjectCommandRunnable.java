/*
 * Applies an address change to a ClientObject and then runs a list of sub-commands. One instance
 * serves as the execution, undo and redo runnable of a single IRunnableCommand, and the operation
 * argument of run picks the direction. On execution, the client object's current address is saved
 * before the new one is set, so undo can restore it. Successive runnables on the same client
 * object can be folded together through merge until one of them has been undone or redone.
 */
package oracle.eclipse.tools.ide.rest.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommandRunnable;
import oracle.eclipse.tools.adf.dtrt.command.ICommandStack;
import oracle.eclipse.tools.adf.dtrt.command.IRunnableCommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.rest.client.ClientObject;
import oracle.eclipse.tools.util.ProgressMonitorUtil;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * Runnable association of {@link ClientObject} and {@link ICommand}
 *
 */
public class ClientObjectCommandRunnable implements ICommandRunnable {
	/**
	 * Helper method that create the usual composite command that operates on a
	 * {@link ClientObject} and its {@link ClientObjectCommandRunnable}
	 *
	 * @param context
	 * @param runnable
	 * @return the newly created {@link IRunnableCommand}, or null if an
	 *         argument is null
	 */
	public static IRunnableCommand createCommand(IOEPEExecutableContext context,
			ClientObjectCommandRunnable runnable) {
		// The same runnable is registered for all three operations. run tells them apart by its
		// operation argument, not by separate objects.
		if ((context != null) && (runnable != null)) {
			IRunnableCommand command = context.createCommand(IRunnableCommand.class);
			command.setExecutionRunnable(runnable.getLabel(), runnable);
			command.setUndoRunnable(runnable);
			command.setRedoRunnable(runnable);
			return command;
		}
		return null;
	}

	private ClientObject clientObject;
	private String label;
	private boolean disposed;
	/**
	 * Slot 0 holds the address to apply on execution and redo. Slot 1 holds the address the client
	 * object had when execution ran, and undo restores it.
	 */
	private String[] addressArray;
	private boolean mergeable = true;
	/**
	 * Set by any undo or redo run. Once it is set, merge refuses this runnable in either role.
	 */
	private boolean hasBeingUndone;
	private LinkedList<ICommand> commands;

	/**
	 * The sub-commands are disposed before the list is dropped. After this call, getClientObject
	 * returns null, so run must not be called again.
	 */
	public void dispose() {
		clientObject = null;
		if (commands != null) {
			// dispose the commands before discarding them
			DTRTUtil.dispose(commands);
			commands.clear();
			commands = null;
		}
		disposed = true;
	}

	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Sets the {@link ClientObject} this runnable operates on.
	 *
	 * @param clientObject
	 * @return this {@link ClientObjectCommandRunnable}
	 */
	public ClientObjectCommandRunnable setClientObject(ClientObject clientObject) {
		this.clientObject = clientObject;
		return this;
	}

	/**
	 * @return the {@link ClientObject} associated with this
	 *         {@link ClientObjectCommandRunnable}
	 */
	public ClientObject getClientObject() {
		return clientObject;
	}

	/**
	 * Sets the {@link ClientObjectCommandRunnable} label
	 *
	 * @param label
	 * @return this {@link ClientObjectCommandRunnable}
	 */
	public ClientObjectCommandRunnable setLabel(String label) {
		this.label = label;
		return this;
	}

	/**
	 * @return the {@link ClientObjectCommandRunnable} label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets whether or not this command is mergeable
	 *
	 * @param mergeable
	 */
	public void setMergeable(boolean mergeable) {
		this.mergeable = mergeable;
	}

	/**
	 * @return true if this command is mergeable
	 */
	public boolean isMergeable() {
		return mergeable;
	}

	/**
	 * Registers the address to be added to run before the sub-commands will be
	 * executed
	 *
	 * @param address
	 * @return this {@link ClientObjectCommandRunnable}
	 */
	public ClientObjectCommandRunnable setAddress(String address) {
		// Only slot 0 is written here. Slot 1 is filled during execution. A default label is set
		// only when no label exists yet.
		if (addressArray == null) {
			addressArray = new String[2];
		}
		addressArray[0] = address;
		if (getLabel() == null) {
			setLabel(DTRTUtil.getSetCommandLabel(Messages.address));
		}
		return this;
	}

	/**
	 * @return the address that should be set to the {@link ClientObject}
	 *         <b>before</b> the sub-commands will be executed.<br>
	 *         May return null.
	 */
	public String getAddress() {
		return addressArray != null ? addressArray[0] : null;
	}

	/**
	 * @return the (neverNull) list of added {@link ICommand}s
	 */
	public List<ICommand> getCommands() {
		// The list is created on first use, so callers can add commands directly to the returned
		// list.
		LinkedList<ICommand> commands = this.commands;
		if (commands == null) {
			this.commands = commands = new LinkedList<>();
		}
		return commands;
	}

	@Override
	public boolean merge(ICommandRunnable commandRunnable) {
		if (isMergeable() && (commandRunnable instanceof ClientObjectCommandRunnable)) {
			ClientObjectCommandRunnable clientObjectCommandRunnable = (ClientObjectCommandRunnable) commandRunnable;
			// Merging needs both runnables to be mergeable and to target the very same client
			// object instance, and neither may have been undone or redone. The incoming address
			// replaces slot 0, even when it is null. Its commands are appended after this
			// runnable's commands. This runnable keeps its slot 1, so undo still goes back to the
			// address from before the first execution.
			if (clientObjectCommandRunnable.isMergeable()
					&& (clientObjectCommandRunnable.getClientObject() == getClientObject())
					&& !clientObjectCommandRunnable.hasBeingUndone && !hasBeingUndone) {
				setAddress(clientObjectCommandRunnable.getAddress());
				getCommands().addAll(clientObjectCommandRunnable.getCommands());
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		// Only the three-argument run form is supported.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<?> run(ICommandStack commandStack, ICommand.CommandOperation operation, IProgressMonitor monitor)
			throws Exception {
		// Progress has one unit for the address step and one per sub-command. For example, three
		// commands give four units.
		int commandsSize = commands == null ? 0 : commands.size();
		ProgressMonitorUtil.beginTask(monitor, 1 + commandsSize);
		// The current address must be captured before setAddress overwrites it, or undo would have
		// nothing to restore. A client object must be set, or this call fails.
		if (operation == ICommand.CommandOperation.EXECUTION) {
			if (addressArray == null) {
				addressArray = new String[2];
			}
			addressArray[1] = getClientObject().getAddress();
		} else {
			// mark this CommandRunnable has having being undone
			hasBeingUndone = true;
		}
		// UNDO reads slot 1, while EXECUTION and REDO read slot 0. For example, if the address was
		// "x" and slot 0 is "y", execution sets "y" and undo sets "x" again.
		int index = operation == ICommand.CommandOperation.UNDO ? 1 : 0;
		getClientObject().setAddress(addressArray != null ? addressArray[index] : null);
		ProgressMonitorUtil.worked(monitor, 1);
		if ((commands != null) && (commandsSize > 0)) {
			// Undo walks the commands backwards, so the last command applied is reverted first.
			Iterator<ICommand> iterator = index == 1 ? commands.descendingIterator() : commands.iterator();
			while (iterator.hasNext()) {
				ICommand command = iterator.next();
				switch (operation) {
				case EXECUTION:
					command.execute(ProgressMonitorUtil.submon(monitor, 1));
					break;
				case UNDO:
					command.undo(ProgressMonitorUtil.submon(monitor, 1));
					break;
				case REDO:
					command.redo(ProgressMonitorUtil.submon(monitor, 1));
					break;
				default:
					break;
				}
			}
		}
		// The result is always a one-element list holding the client object.
		return Collections.singletonList(getClientObject());
	}
}
