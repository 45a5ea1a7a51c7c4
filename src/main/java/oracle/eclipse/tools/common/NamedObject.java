package oracle.eclipse.tools.common;

import oracle.eclipse.tools.common.impl.ModelObject;

/**
 * A model object with a name.
 */
public interface NamedObject extends BaseObject
{
	default String getName()
	{
		return ModelObject.get(this, "name"); //$NON-NLS-1$
	}

	default void setName(String name)
	{
		ModelObject.set(this, "name", name); //$NON-NLS-1$
	}
}
