package oracle.eclipse.tools.rest.api;

import oracle.eclipse.tools.common.NameValuePair;

/**
 * A query parameter of a {@link Request}; its value may hold variables.
 */
public interface QueryParameter extends NameValuePair, VariableDefinitionProvider<QueryParameter, QueryParameterVariableType>
{
}
