/*
 * The base for undoable commands that change one indexed entry of a variable definition and then
 * tidy the variable types of the provider that owns it. Callers set the definition and index, the
 * provider and a label, then wrap the runnable with createCommand. The final run checks that
 * state, lets the subclass apply, undo or redo its change, and calls the matching APIUtil
 * clean-up. The sets that clean-up returns on execution are kept for undo, and each run records
 * the provider and index as affected objects.
 */
package oracle.eclipse.tools.ide.rest.util;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommandRunnable;
import oracle.eclipse.tools.adf.dtrt.command.ICommandStack;
import oracle.eclipse.tools.adf.dtrt.command.IRunnableCommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.rest.api.VariableDefinitionProvider;
import oracle.eclipse.tools.rest.api.VariableType;
import oracle.eclipse.tools.util.ProgressMonitorUtil;
import oracle.eclipse.tools.util.rest.api.APIUtil;
import oracle.eclipse.tools.util.rest.api.VariableDefinition;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.UniqueEList;

public abstract class SetVarCommandRunnable<T extends BaseObject, VT extends VariableType> implements ICommandRunnable
{
	/**
	 * Returns null if either argument is null. Otherwise it registers this one runnable for
	 * execution, undo and redo, using getLabel as the execution label, which stays null unless
	 * setLabel was called.
	 */
	public static IRunnableCommand createCommand(final IOEPEExecutableContext executableContext,
			final SetVarCommandRunnable<?, ?> runnable)
	{
		if (executableContext != null && runnable != null)
		{
			IRunnableCommand command = executableContext
					.createCommand(IRunnableCommand.class);
			command.setExecutionRunnable(runnable.getLabel(), runnable);
			command.setUndoRunnable(runnable);
			command.setRedoRunnable(runnable);
			return command;
		}

		return null;
	}

	/**
	 * A null definition is rejected here. The index is stored unchecked, but assertRun refuses any
	 * index below zero.
	 */
	public SetVarCommandRunnable<T, VT> setVariable(final VariableDefinition<T> variableDefinition, final int index)
	{
		this.variableDefinition = Objects.requireNonNull(variableDefinition);
		this.index = index;
		return this;
	}

	public SetVarCommandRunnable<T, VT> setObject(final VariableDefinitionProvider<T, VT> variableDefinitionProvider)
	{
		this.variableDefinitionProvider = Objects.requireNonNull(variableDefinitionProvider);
		return this;
	}

	/**
	 * Sets the index to -1 and nulls the definition and provider, so a later run fails assertRun.
	 * Subclasses clear their own fields and then call this.
	 */
	@Override
	public void dispose()
	{
		if (this.affectedObjects != null)
		{
			this.affectedObjects.clear();
			this.affectedObjects = null;
		}

		this.variableDefinition = null;
		this.index = -1;
		this.variableDefinitionProvider = null;
		this.cleanedUp = null;
		this.label = null;
		this.disposed = true;
	}

	protected VariableDefinition<T> getVariableDefinition()
	{
		return this.variableDefinition;
	}

	protected int getIndex()
	{
		return this.index;
	}

	@Override
	public boolean isDisposed()
	{
		return this.disposed;
	}

	public final void setLabel(final String label)
	{
		this.label = label;
	}

	public final String getLabel()
	{
		return this.label;
	}

	/**
	 * The list is created lazily as a UniqueEList, which ignores an element already present.
	 * Repeated runs therefore add the provider and index only once.
	 */
	public final List<Object> getAffectedObjects()
	{
		if (this.affectedObjects == null)
		{
			this.affectedObjects = new UniqueEList<>();
		}
		return this.affectedObjects;
	}

	@Override
	public boolean merge(final ICommandRunnable command)
	{
		return false;
	}

	@Override
	public void run()
	{
		throw new UnsupportedOperationException("Use run(ICommandStack,CommandOperation,IProgressMonitor) instead.");
	}

	/**
	 * The monitor is given three units: one for the checks and two for the change. The returned
	 * list is an unmodifiable view backed by the affected list, so it reflects later additions.
	 */
	@Override
	public final List<?> run(final ICommandStack commandStack, final ICommand.CommandOperation commandOperation,
			final IProgressMonitor monitor) throws Exception
	{
		ProgressMonitorUtil.beginTask(monitor, 3);
		this.assertRun(commandStack, commandOperation, ProgressMonitorUtil.submon(monitor, 1));
		this.doRun(commandStack, commandOperation, ProgressMonitorUtil.submon(monitor, 2));
		ProgressMonitorUtil.done(monitor);
		return Collections.unmodifiableList(this.getAffectedObjects());
	}

	/**
	 * Checks are made in order: stack and operation first, then disposal, then the target from
	 * setVariable and the provider from setObject.
	 */
	protected void assertRun(final ICommandStack commandStack, final ICommand.CommandOperation commandOperation,
			final IProgressMonitor monitor) throws Exception
	{
		DTRTUtil.assertTrue(commandStack != null, Messages.commandStackIsNull);
		DTRTUtil.assertTrue(commandOperation != null, Messages.commandOperationIsNull);
		DTRTUtil.assertTrue(!this.isDisposed(), Messages.runnableIsDisposed);
		DTRTUtil.assertTrue(this.variableDefinition != null && this.index >= 0, Messages.objectNotSet);
		DTRTUtil.assertTrue(this.variableDefinitionProvider != null, Messages.pathObjectNotSet);
	}

	private void doRun(final ICommandStack commandStack, final ICommand.CommandOperation commandOperation,
			final IProgressMonitor monitor) throws Exception
	{
		// The subclass change always comes before clean-up, so clean-up sees the updated entry.
		// Undo reverts the entry first and then restores the sets removed at execution.
		switch (commandOperation)
		{
			case EXECUTION :
			{
				this.doExecute();
				// Only execution keeps the clean-up result. Redo repeats the clean-up without
				// storing it, so an undo after a redo restores the sets from the first execution.
				this.cleanedUp = APIUtil.cleanUpVariableType(this.variableDefinitionProvider);
				break;
			}
			case UNDO :
			{
				this.doUndo();
				APIUtil.undoCleanUpVariableType(this.variableDefinitionProvider, this.cleanedUp);
				break;
			}
			case REDO :
			{
				this.doRedo();
				APIUtil.cleanUpVariableType(this.variableDefinitionProvider);
				break;
			}
			// Any other operation changes nothing but still records the affected objects.
			default :
		}

		// The index is added as a boxed Integer.
		this.getAffectedObjects().add(this.variableDefinitionProvider);
		this.getAffectedObjects().add(this.index);
	}

	protected abstract void doExecute();

	protected abstract void doUndo();

	protected abstract void doRedo();

	private List<Object> affectedObjects;

	private VariableDefinition<T> variableDefinition;

	/**
	 * -1 marks a target that is unset or disposed, which assertRun rejects.
	 */
	private int index = -1;

	private VariableDefinitionProvider<T, VT> variableDefinitionProvider;

	/**
	 * Holds the clean-up result from execution, which is handed back to undo.
	 */
	private List<Set<VT>> cleanedUp;

	private String label;

	private boolean disposed;
}
