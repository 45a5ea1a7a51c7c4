package oracle.eclipse.tools.type;

import org.eclipse.emf.common.util.EList;

import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.common.impl.ModelObject;

/**
 * A value of a data tree, e.g. a parsed response: a type name, a value, a type and child instances.
 */
public interface Instance extends BaseObject
{
	default String getTypeName()
	{
		return ModelObject.get(this, "typeName"); //$NON-NLS-1$
	}

	default void setTypeName(String typeName)
	{
		ModelObject.set(this, "typeName", typeName); //$NON-NLS-1$
	}

	default Object getValue()
	{
		return ModelObject.get(this, "value"); //$NON-NLS-1$
	}

	default void setValue(Object value)
	{
		ModelObject.set(this, "value", value); //$NON-NLS-1$
	}

	default Type getType()
	{
		return ModelObject.get(this, "type"); //$NON-NLS-1$
	}

	default void setType(Type type)
	{
		ModelObject.set(this, "type", type); //$NON-NLS-1$
	}

	default EList<Instance> getChildren()
	{
		return ModelObject.get(this, "children"); //$NON-NLS-1$
	}

	/** Returns the instance that contains this one, or null for the root of the tree. */
	default Instance getParent()
	{
		return eContainer() instanceof Instance ? (Instance)eContainer() : null;
	}
}
