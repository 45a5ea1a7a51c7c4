/*
 * Gives a named domain its list of types, read through the generic model accessor by feature name.
 */
package oracle.eclipse.tools.type;

import org.eclipse.emf.common.util.EList;

import oracle.eclipse.tools.common.NamedObject;
import oracle.eclipse.tools.common.impl.ModelObject;

/**
 * A named set of types.
 */
public interface Domain extends NamedObject
{
	default EList<Type> getTypes()
	{
		return ModelObject.get(this, "types"); //$NON-NLS-1$
	}
}
