/*
 * Provides the shared base of an editable model context that also acts as its own command stack.
 * setExecuteCommand stores a pending command, and execute runs it through run. run lets listeners
 * veto the operation, calls the command, and turns failures into CoreException or
 * InterruptedException. A finished command goes onto the undo stack, and undo and redo move the
 * top command between the two stacks. Listeners hear about each command, save and external change.
 * Subclasses must call initialize before any command runs, and they provide the command factory,
 * the save and optional reset and dispose steps.
 */
package oracle.eclipse.tools.adf.dtrt.vcommon.context;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommand.CommandOperation;
import oracle.eclipse.tools.adf.dtrt.command.ICommandRunnable;
import oracle.eclipse.tools.adf.dtrt.command.IRunnableCommand;
import oracle.eclipse.tools.adf.dtrt.context.IContextListener;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.RunnableCommandImpl;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

/**
 * Base of the executable contexts: the context is its own command stack, with undo and redo stacks, listeners
 * and a save through {@link #doSave(List, IProgressMonitor)}.
 */
public abstract class OEPEExecutableContextImpl implements IOEPEExecutableContext {
	/**
	 * A copy-on-write list, so a listener can add or remove listeners while the forEach
	 * notifications below are iterating.
	 */
	private final List<IContextListener> listeners = new CopyOnWriteArrayList<>();
	/**
	 * The top of each deque is the next command to undo or redo. execute pushes onto undoStack and
	 * empties redoStack; undo and redo pop from one stack and push onto the other.
	 */
	private final Deque<ICommand> undoStack = new ArrayDeque<>();
	private final Deque<ICommand> redoStack = new ArrayDeque<>();
	/**
	 * The command waiting for execute; execute takes it and clears this field whether or not the
	 * command runs.
	 */
	private ICommand executeCommand;
	private boolean initialized;
	private boolean disposed;

	@Override
	public boolean isInitialized() {
		// disposed wins over initialized, because initialize sets the flag and nothing ever clears
		// it.
		return initialized && !disposed;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Marks the context initialized, once its model is built.
	 *
	 * @return the context
	 */
	protected IOEPEContext initialize(IOEPEContext context) {
		initialized = true;
		return context;
	}

	/**
	 * @throws IllegalStateException if the context is not initialized or is disposed
	 */
	protected void checkInitialized() {
		if (!isInitialized()) {
			throw new IllegalStateException(disposed ? "The context is disposed" : "The context is not initialized"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Always throws: reports the failure of an initialization.
	 */
	protected void throwNotInitializedException(Exception e) throws CoreException {
		if (e instanceof CoreException) {
			throw (CoreException)e;
		}
		// The plugin id is fixed here. When the cause has no message, the exception's toString is
		// used in the text instead.
		throw new CoreException(new Status(IStatus.ERROR, "oracle.eclipse.tools.rest.ide", //$NON-NLS-1$
			"The context could not be initialized: " + (e.getMessage() != null ? e.getMessage() : e), e)); //$NON-NLS-1$
	}

	@Override
	public void addListener(IContextListener listener) {
		// Null and duplicate listeners are ignored, so each listener is notified once per event.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(IContextListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners that the files behind the context changed outside of it.
	 */
	protected void handleReversibleExternalChange() {
		listeners.forEach(l -> l.handleReversibleExternalChange(this));
	}

	@Override
	public <C extends ICommand> C createCommand(Class<C> type) {
		C command = doCreateCommand(type);
		// The subclass factory is asked first. The built-in RunnableCommandImpl is used only when
		// exactly IRunnableCommand.class is requested; any other unsupported type yields null.
		return command != null ? command : type == IRunnableCommand.class ? type.cast(new RunnableCommandImpl(this)) : null;
	}

	/**
	 * @return a new command of the type, or <code>null</code> if the type is not supported
	 */
	protected abstract <T extends ICommand> T doCreateCommand(Class<T> type);

	@Override
	public IOEPEExecutableContext setExecuteCommand(ICommand command) {
		// Replacing a pending command disposes the old one, and passing null simply discards it.
		// Setting the same instance again keeps it alive.
		if (executeCommand != null && executeCommand != command) {
			executeCommand.dispose();
		}
		executeCommand = command;
		return this;
	}

	@Override
	public void execute(IProgressMonitor monitor) throws CoreException, InterruptedException {
		ICommand command = executeCommand;
		// The field is cleared before running, so neither a veto nor a failure leaves a stale
		// pending command.
		executeCommand = null;
		if (command == null) {
			throw new IllegalStateException("No command to execute"); //$NON-NLS-1$
		}
		boolean done = false;
		try {
			done = run(command, CommandOperation.EXECUTION, monitor);
		} finally {
			// done stays false on a listener veto or an exception, and in both cases the command
			// is disposed because it will never reach a stack.
			if (!done) {
				command.dispose();
			}
		}
		if (!done) {
			return;
		}
		// a command whose runnable merges into the last one's is not kept on its own
		ICommand last = undoStack.peek();
		// The command is pushed only when merging fails. For example, if the top undo command's
		// execution runnable is an ICommandRunnable and merge accepts the new one, the undo stack
		// keeps its size. Redo is still cleared and listeners are still notified with the new
		// command.
		if (!(last instanceof IRunnableCommand && command instanceof IRunnableCommand &&
			((IRunnableCommand)last).getExecutionRunnable() instanceof ICommandRunnable &&
			((IRunnableCommand)command).getExecutionRunnable() instanceof ICommandRunnable &&
			((ICommandRunnable)((IRunnableCommand)last).getExecutionRunnable())
				.merge((ICommandRunnable)((IRunnableCommand)command).getExecutionRunnable()))) {
			undoStack.push(command);
		}
		// A new execution makes the redo history obsolete, so its commands are disposed before the
		// stack is emptied.
		DTRTUtil.dispose(redoStack);
		redoStack.clear();
		listeners.forEach(l -> l.handleCommand(this, command));
	}

	@Override
	public boolean canUndo() {
		return getUndoCommand() != null;
	}

	@Override
	public boolean canRedo() {
		return getRedoCommand() != null;
	}

	@Override
	public ICommand getUndoCommand() {
		// Returns null while the context is uninitialized or disposed, so canUndo and canRedo
		// report false then.
		return isInitialized() ? undoStack.peek() : null;
	}

	@Override
	public ICommand getRedoCommand() {
		return isInitialized() ? redoStack.peek() : null;
	}

	@Override
	public void undo(IProgressMonitor monitor) throws CoreException, InterruptedException {
		move(undoStack, redoStack, CommandOperation.UNDO, monitor);
	}

	@Override
	public void redo(IProgressMonitor monitor) throws CoreException, InterruptedException {
		move(redoStack, undoStack, CommandOperation.REDO, monitor);
	}

	private void move(Deque<ICommand> from, Deque<ICommand> to, CommandOperation operation, IProgressMonitor monitor)
		throws CoreException, InterruptedException {
		// The command is peeked, not popped, so it stays on its stack if a listener vetoes; in
		// that case nothing is notified.
		ICommand command = from.peek();
		if (command == null) {
			throw new IllegalStateException("Nothing to " + operation); //$NON-NLS-1$
		}
		boolean done = false;
		try {
			done = run(command, operation, monitor);
		} catch (CoreException | InterruptedException | RuntimeException e) {
			// the model no longer matches the stacks
			clearCommands();
			throw e;
		}
		if (done) {
			to.push(from.pop());
			listeners.forEach(l -> l.handleCommand(this, command));
		}
	}

	/**
	 * @return <code>false</code> if a listener vetoed the operation
	 */
	private boolean run(ICommand command, CommandOperation operation, IProgressMonitor monitor)
		throws CoreException, InterruptedException {
		// execute, undo and redo all pass through here, so each throws IllegalStateException on an
		// uninitialized or disposed context.
		checkInitialized();
		for (IContextListener listener : listeners) {
			// The first listener that returns false stops the loop; later listeners are not asked
			// and the command is not run.
			if (!listener.handlePreCommandOperation(this, command)) {
				return false;
			}
		}
		try {
			if (operation == CommandOperation.EXECUTION) {
				command.execute(monitor);
			} else if (operation == CommandOperation.UNDO) {
				command.undo(monitor);
			} else {
				command.redo(monitor);
			}
		} catch (CoreException | InterruptedException e) {
			throw e;
		} catch (OperationCanceledException e) {
			throw new InterruptedException(e.getMessage());
		} catch (Exception e) {
			throw DTRTUtil.toCoreException(e);
		}
		return true;
	}

	private void clearCommands() {
		DTRTUtil.dispose(undoStack);
		undoStack.clear();
		DTRTUtil.dispose(redoStack);
		redoStack.clear();
	}

	@Override
	public ISaveSummary save(IProgressMonitor monitor) throws CoreException, InterruptedException {
		checkInitialized();
		// The participants are the listeners that implement IContextSaveParticipant, kept in the
		// order they were registered.
		List<IContextSaveParticipant> participants = listeners.stream().filter(IContextSaveParticipant.class::isInstance)
			.map(IContextSaveParticipant.class::cast).collect(Collectors.toList());
		ISaveSummary summary;
		try {
			// Unlike execute, undo and redo, save replaces a null monitor with a
			// NullProgressMonitor before calling doSave.
			summary = doSave(participants, monitor != null ? monitor : new NullProgressMonitor());
		} catch (CoreException | InterruptedException e) {
			throw e;
		} catch (Exception e) {
			throw DTRTUtil.toCoreException(e);
		}
		// Listeners are told only after doSave returns; a failed save notifies no one.
		listeners.forEach(l -> l.handleSave(this, summary));
		return summary;
	}

	/**
	 * Writes the model, after the participants' workspace runnables.
	 */
	protected abstract ISaveSummary doSave(List<? extends IContextSaveParticipant> participants,
		IProgressMonitor monitor) throws Exception;

	/**
	 * Drops the commands, then reloads the model through {@link #doReset(IProgressMonitor)}.
	 */
	@Override
	public boolean reset(IProgressMonitor monitor) throws InterruptedException, CoreException {
		checkInitialized();
		// The commands are disposed before reloading, since none of them would match the reloaded
		// model.
		clearCommands();
		return doReset(monitor);
	}

	/**
	 * Reloads the model; subclasses call this last.
	 */
	protected boolean doReset(IProgressMonitor monitor) throws InterruptedException, CoreException {
		return true;
	}

	@Override
	public void dispose() {
		// Repeated calls do nothing, so doDispose runs at most once.
		if (!disposed) {
			disposed = true;
			doDispose();
		}
	}

	/**
	 * Releases the resources of the context; subclasses call this last.
	 */
	protected void doDispose() {
		// This disposes the pending command and both stacks, then drops the listeners without
		// telling them.
		setExecuteCommand(null);
		clearCommands();
		listeners.clear();
	}
}
