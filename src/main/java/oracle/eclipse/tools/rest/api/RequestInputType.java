package oracle.eclipse.tools.rest.api;

import java.util.List;

import oracle.eclipse.tools.common.impl.ModelEnum;

/**
 * The kind of a request's input, following {@link Request#getInput()}.
 */
public enum RequestInputType implements ModelEnum
{
	NONE, BODY, REPRESENTATION;

	public static final List<RequestInputType> VALUES = List.of(values());
}
