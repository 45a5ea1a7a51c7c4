/*
 * A concrete step of the variable-change command that replaces the attribute at one index of a
 * variable definition. Execution saves the attribute found there before writing the new one, undo
 * writes the saved one back, and redo writes the new one again. The base class run performs the
 * checks and the type clean-up around these.
 */
package oracle.eclipse.tools.ide.rest.util;

import java.util.Objects;

import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.rest.api.VariableType;
import oracle.eclipse.tools.type.Attribute;

public class SetVarAttributeCommandRunnable<T extends BaseObject, VT extends VariableType> extends SetVarCommandRunnable<T, VT>
{
	/**
	 * A null attribute is rejected at once with a NullPointerException.
	 */
	public SetVarAttributeCommandRunnable<T, VT> setAttribute(final Attribute attribute)
	{
		this.newAttribute = Objects.requireNonNull(attribute);
		return this;
	}

	@Override
	public void dispose()
	{
		oldAttribute = null;
		newAttribute = null;
		// The attribute fields are cleared first, then the base class resets the definition, index
		// and provider.
		super.dispose();
	}

	@Override
	protected void doExecute()
	{
		oldAttribute = this.getVariableDefinition().getAttribute(this.getIndex());
		this.getVariableDefinition().setAttribute(this.getIndex(), this.newAttribute);
	}

	@Override
	protected void doUndo()
	{
		this.getVariableDefinition().setAttribute(this.getIndex(), this.oldAttribute);
	}

	@Override
	protected void doRedo()
	{
		this.getVariableDefinition().setAttribute(this.getIndex(), this.newAttribute);
	}

	private Attribute oldAttribute;

	private Attribute newAttribute;
}
