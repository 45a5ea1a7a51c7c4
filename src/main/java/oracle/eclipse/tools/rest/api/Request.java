package oracle.eclipse.tools.rest.api;

import org.eclipse.emf.common.util.EList;

import oracle.eclipse.tools.common.NameValuePair;
import oracle.eclipse.tools.common.NamedObject;
import oracle.eclipse.tools.common.impl.ModelObject;

/**
 * An HTTP request of a {@link Path}: method, headers, query parameters, input and output.
 */
public interface Request extends NamedObject
{
	default HTTPMethod getMethod()
	{
		return ModelObject.get(this, "method"); //$NON-NLS-1$
	}

	default void setMethod(HTTPMethod method)
	{
		ModelObject.set(this, "method", method); //$NON-NLS-1$
	}

	default EList<NameValuePair> getHeaders()
	{
		return ModelObject.get(this, "headers"); //$NON-NLS-1$
	}

	default EList<QueryParameter> getQueryParameters()
	{
		return ModelObject.get(this, "queryParameters"); //$NON-NLS-1$
	}

	default RequestInput getInput()
	{
		return ModelObject.get(this, "input"); //$NON-NLS-1$
	}

	default void setInput(RequestInput input)
	{
		ModelObject.set(this, "input", input); //$NON-NLS-1$
	}

	default RequestOutput getOutput()
	{
		return ModelObject.get(this, "output"); //$NON-NLS-1$
	}

	default void setOutput(RequestOutput output)
	{
		ModelObject.set(this, "output", output); //$NON-NLS-1$
	}

	/** Derived from the input: NONE, BODY or REPRESENTATION. */
	default RequestInputType getInputType()
	{
		RequestInput input = getInput();
		return input instanceof BodyInput ? RequestInputType.BODY : input instanceof RepresentationInput ? RequestInputType.REPRESENTATION : RequestInputType.NONE;
	}

	/** Derived from the output: NONE, REPRESENTATION or REDIRECTION. */
	default RequestOutputType getOutputType()
	{
		RequestOutput output = getOutput();
		return output instanceof RepresentationOutput ? RequestOutputType.REPRESENTATION : output instanceof RedirectionOutput ? RequestOutputType.REDIRECTION : RequestOutputType.NONE;
	}
}
