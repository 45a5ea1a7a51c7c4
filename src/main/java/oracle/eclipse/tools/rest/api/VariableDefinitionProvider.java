package oracle.eclipse.tools.rest.api;

import org.eclipse.emf.common.util.EList;

import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.common.impl.ModelObject;
import oracle.eclipse.tools.util.rest.api.VariableDefinition;

/**
 * A model object whose value holds <code>{name}</code> variables, with the types chosen for them.
 */
public interface VariableDefinitionProvider<T extends BaseObject, VT extends VariableType>
{
	/** Returns the model object itself. */
	@SuppressWarnings("unchecked")
	default T getObject()
	{
		return (T)this;
	}

	/** The types chosen for the variables; a variable without an entry has the default type. */
	default EList<VT> getVariableTypes()
	{
		return ModelObject.get(getObject(), "variableTypes"); //$NON-NLS-1$
	}

	default VariableDefinition<T> getVariableDefinition()
	{
		return new VariableDefinition<>(this);
	}
}
