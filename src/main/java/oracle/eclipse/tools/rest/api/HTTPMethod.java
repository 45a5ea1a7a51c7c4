package oracle.eclipse.tools.rest.api;

import java.util.List;

import oracle.eclipse.tools.common.impl.ModelEnum;

/**
 * The HTTP method of a {@link Request}; the first literal is the default.
 */
public enum HTTPMethod implements ModelEnum
{
	GET, POST, PUT, DELETE, HEAD, OPTIONS, PATCH;

	public static final List<HTTPMethod> VALUES = List.of(values());

	/** Returns the literal with the given value, or null. */
	public static HTTPMethod get(int value)
	{
		return value >= 0 && value < VALUES.size() ? VALUES.get(value) : null;
	}
}
