package oracle.eclipse.tools.rest.api;

import org.eclipse.emf.ecore.EObject;

import oracle.eclipse.tools.common.impl.ModelObject;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.Type;

/**
 * The type (and optionally the type attribute) chosen for a named variable of a URI template.
 */
public interface VariableType extends EObject
{
	default String getName()
	{
		return ModelObject.get(this, "name"); //$NON-NLS-1$
	}

	default void setName(String name)
	{
		ModelObject.set(this, "name", name); //$NON-NLS-1$
	}

	default Type getType()
	{
		return ModelObject.get(this, "type"); //$NON-NLS-1$
	}

	default void setType(Type type)
	{
		ModelObject.set(this, "type", type); //$NON-NLS-1$
	}

	default Attribute getAttribute()
	{
		return ModelObject.get(this, "attribute"); //$NON-NLS-1$
	}

	default void setAttribute(Attribute attribute)
	{
		ModelObject.set(this, "attribute", attribute); //$NON-NLS-1$
	}
}
