package oracle.eclipse.tools.rest.api;

import org.eclipse.emf.common.util.EList;

import oracle.eclipse.tools.common.NameValuePair;
import oracle.eclipse.tools.common.impl.ModelObject;

/**
 * A request input given as body content or, when enabled, as body parameters.
 */
public interface BodyInput extends RequestInput
{
	default String getContent()
	{
		return ModelObject.get(this, "content"); //$NON-NLS-1$
	}

	default void setContent(String content)
	{
		ModelObject.set(this, "content", content); //$NON-NLS-1$
	}

	default EList<NameValuePair> getParameters()
	{
		return ModelObject.get(this, "parameters"); //$NON-NLS-1$
	}

	default boolean isParametersEnabled()
	{
		return ModelObject.<Boolean>get(this, "parametersEnabled"); //$NON-NLS-1$
	}

	default void setParametersEnabled(boolean parametersEnabled)
	{
		ModelObject.set(this, "parametersEnabled", parametersEnabled); //$NON-NLS-1$
	}
}
