package oracle.eclipse.tools.rest.api;

import org.eclipse.emf.common.util.EList;

import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.common.impl.ModelObject;

/**
 * A URI template segment with its sub-paths and requests; <code>{name}</code> parts are variables.
 */
public interface Path extends BaseObject, VariableDefinitionProvider<Path, VariableType>
{
	default String getValue()
	{
		return ModelObject.get(this, "value"); //$NON-NLS-1$
	}

	default void setValue(String value)
	{
		ModelObject.set(this, "value", value); //$NON-NLS-1$
	}

	default EList<Path> getPaths()
	{
		return ModelObject.get(this, "paths"); //$NON-NLS-1$
	}

	default EList<Request> getRequests()
	{
		return ModelObject.get(this, "requests"); //$NON-NLS-1$
	}
}
