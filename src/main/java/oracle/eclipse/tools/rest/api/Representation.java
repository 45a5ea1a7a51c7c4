package oracle.eclipse.tools.rest.api;

import org.eclipse.emf.common.util.EList;

import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.common.impl.ModelObject;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.Type;

/**
 * A data type carried by a request input or output: one or many values of a type, with all its
 * attributes or only the listed ones.
 */
public interface Representation extends BaseObject
{
	default Type getType()
	{
		return ModelObject.get(this, "type"); //$NON-NLS-1$
	}

	default void setType(Type type)
	{
		ModelObject.set(this, "type", type); //$NON-NLS-1$
	}

	default boolean isMultiple()
	{
		return ModelObject.<Boolean>get(this, "multiple"); //$NON-NLS-1$
	}

	default void setMultiple(boolean multiple)
	{
		ModelObject.set(this, "multiple", multiple); //$NON-NLS-1$
	}

	/** The attributes of the type to use; empty means all. */
	default EList<Attribute> getTypeAttributes()
	{
		return ModelObject.get(this, "typeAttributes"); //$NON-NLS-1$
	}
}
