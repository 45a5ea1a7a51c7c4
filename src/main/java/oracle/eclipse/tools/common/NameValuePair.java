package oracle.eclipse.tools.common;

import oracle.eclipse.tools.common.impl.ModelObject;

/**
 * A named value, e.g. an HTTP header or a parameter.
 */
public interface NameValuePair extends NamedObject
{
	default String getValue()
	{
		return ModelObject.get(this, "value"); //$NON-NLS-1$
	}

	default void setValue(String value)
	{
		ModelObject.set(this, "value", value); //$NON-NLS-1$
	}
}
