package oracle.eclipse.tools.rest.api;

import org.eclipse.emf.common.util.EList;

import oracle.eclipse.tools.common.NameValuePair;
import oracle.eclipse.tools.common.impl.ModelObject;

/**
 * A request output that redirects: the response headers and the output of the redirected request.
 */
public interface RedirectionOutput extends RequestOutput
{
	default EList<NameValuePair> getHeaders()
	{
		return ModelObject.get(this, "headers"); //$NON-NLS-1$
	}

	default RepresentationOutput getOutput()
	{
		return ModelObject.get(this, "output"); //$NON-NLS-1$
	}

	default void setOutput(RepresentationOutput output)
	{
		ModelObject.set(this, "output", output); //$NON-NLS-1$
	}
}
