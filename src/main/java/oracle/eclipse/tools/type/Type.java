package oracle.eclipse.tools.type;

import oracle.eclipse.tools.common.NamedObject;

/**
 * A data type of a {@link Domain}: a {@link SimpleType} or a {@link ComplexType}.
 */
public interface Type extends NamedObject
{
	/** Returns the domain that contains this type, or null. */
	default Domain getDomain()
	{
		return eContainer() instanceof Domain ? (Domain)eContainer() : null;
	}
}
