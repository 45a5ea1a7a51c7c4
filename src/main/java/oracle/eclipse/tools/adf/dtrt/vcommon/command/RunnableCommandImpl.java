/*
 * Wraps caller-supplied runnables as a command, with one runnable each for execution, undo and
 * redo. The base class calls assertExecution or assertUndo and the matching doExecute, doUndo or
 * doRedo, and each of these goes through run. When a runnable is an ICommandRunnable, run gives it
 * the command stack and the operation, and stores the objects it returns. getAffectedObjects then
 * exposes them until the next run. The setters return this so that calls can be chained, and
 * dispose releases any disposable runnables.
 */
package oracle.eclipse.tools.adf.dtrt.vcommon.command;

import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.command.ICommandRunnable;
import oracle.eclipse.tools.adf.dtrt.command.IRunnableCommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;

/**
 * Runs an execution, an undo and a redo {@link Runnable}; an {@link ICommandRunnable} is told the operation and
 * gives the affected objects.
 */
public class RunnableCommandImpl extends CommandImpl implements IRunnableCommand {
	private String label;
	private Runnable executionRunnable;
	private Runnable undoRunnable;
	private Runnable redoRunnable;
	/**
	 * Never null: it starts empty, is replaced after every completed run, and is reset to empty by
	 * dispose.
	 */
	private List<?> affectedObjects = Collections.emptyList();

	public RunnableCommandImpl(IOEPEExecutableContext context) {
		super(context);
	}

	@Override
	public IRunnableCommand setExecutionRunnable(String label, Runnable runnable) {
		checkExecuted();
		this.label = label;
		this.executionRunnable = runnable;
		return this;
	}

	@Override
	public IRunnableCommand setUndoRunnable(Runnable runnable) {
		checkExecuted();
		this.undoRunnable = runnable;
		return this;
	}

	@Override
	public IRunnableCommand setRedoRunnable(Runnable runnable) {
		checkExecuted();
		this.redoRunnable = runnable;
		return this;
	}

	@Override
	public Runnable getExecutionRunnable() {
		return executionRunnable;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public List<?> getAffectedObjects() {
		return affectedObjects;
	}

	@Override
	protected void assertExecution(MultiStatus multiStatus) throws Exception {
		// An execution runnable is required; the check goes through DTRTUtil.assertTrue with the
		// noRunnable text.
		DTRTUtil.assertTrue(executionRunnable != null, Messages.noRunnable);
	}

	@Override
	protected void assertUndo(MultiStatus multiStatus) throws Exception {
		DTRTUtil.assertTrue(undoRunnable != null, Messages.noRunnable);
	}

	@Override
	protected void doExecute(IProgressMonitor monitor) throws Exception {
		run(executionRunnable, CommandOperation.EXECUTION, monitor);
	}

	@Override
	protected void doUndo(IProgressMonitor monitor) throws Exception {
		run(undoRunnable, CommandOperation.UNDO, monitor);
	}

	@Override
	protected void doRedo(IProgressMonitor monitor) throws Exception {
		// Without a redo runnable, redo runs the execution runnable again. An ICommandRunnable is
		// still told REDO, so it can tell a redo apart from the first execution.
		run(redoRunnable != null ? redoRunnable : executionRunnable, CommandOperation.REDO, monitor);
	}

	private void run(Runnable runnable, CommandOperation operation, IProgressMonitor monitor) throws Exception {
		List<?> objects = null;
		// Only an ICommandRunnable can report affected objects; a plain Runnable always leaves the
		// list empty.
		if (runnable instanceof ICommandRunnable) {
			objects = ((ICommandRunnable)runnable).run(getCommandStack(), operation, monitor);
		} else {
			runnable.run();
		}
		// A null result becomes an empty list. If the runnable throws, this line is not reached
		// and the previous list stays.
		affectedObjects = objects != null ? objects : Collections.emptyList();
	}

	@Override
	public void dispose() {
		for (Runnable runnable : new Runnable[] {executionRunnable, undoRunnable, redoRunnable}) {
			// Runnables that already report isDisposed are skipped, for example one instance set
			// for two roles that was disposed in an earlier pass.
			if (runnable instanceof ICommandRunnable && !((ICommandRunnable)runnable).isDisposed()) {
				((ICommandRunnable)runnable).dispose();
			}
		}
		executionRunnable = undoRunnable = redoRunnable = null;
		affectedObjects = Collections.emptyList();
		super.dispose();
	}
}
