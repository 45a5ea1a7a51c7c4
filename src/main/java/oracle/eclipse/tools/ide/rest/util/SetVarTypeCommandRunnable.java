/*
 * A concrete step of the variable-change command that replaces the type at one index of a variable
 * definition. Execution saves the current type before writing the new one, undo writes the saved
 * type back, and redo writes the new one again. The checks and clean-up are handled by the base
 * class run.
 */
package oracle.eclipse.tools.ide.rest.util;

import java.util.Objects;

import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.rest.api.VariableType;
import oracle.eclipse.tools.type.Type;

public class SetVarTypeCommandRunnable<T extends BaseObject, VT extends VariableType> extends SetVarCommandRunnable<T, VT>
{
	/**
	 * A null type is rejected at once with a NullPointerException.
	 */
	public SetVarTypeCommandRunnable<T, VT> setType(final Type type)
	{
		this.newType = Objects.requireNonNull(type);
		return this;
	}

	@Override
	public void dispose()
	{
		oldType = null;
		newType = null;
		super.dispose();
	}

	@Override
	protected void doExecute()
	{
		oldType = this.getVariableDefinition().getType(this.getIndex());
		this.getVariableDefinition().setType(this.getIndex(), this.newType);
	}

	@Override
	protected void doUndo()
	{
		this.getVariableDefinition().setType(this.getIndex(), this.oldType);
	}

	@Override
	protected void doRedo()
	{
		this.getVariableDefinition().setType(this.getIndex(), this.newType);
	}

	private Type oldType;

	private Type newType;
}
