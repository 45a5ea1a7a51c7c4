package oracle.eclipse.tools.rest.api;

import java.util.List;

import oracle.eclipse.tools.common.impl.ModelEnum;

/**
 * The kind of a request's output, following {@link Request#getOutput()}.
 */
public enum RequestOutputType implements ModelEnum
{
	NONE, REPRESENTATION, REDIRECTION;

	public static final List<RequestOutputType> VALUES = List.of(values());
}
