package oracle.eclipse.tools.type;

import oracle.eclipse.tools.common.NamedObject;
import oracle.eclipse.tools.common.impl.ModelObject;

/**
 * An attribute of a {@link ComplexType}.
 */
public interface Attribute extends NamedObject
{
	default Type getType()
	{
		return ModelObject.get(this, "type"); //$NON-NLS-1$
	}

	default boolean isMultiple()
	{
		return ModelObject.<Boolean>get(this, "multiple"); //$NON-NLS-1$
	}
}
