package oracle.eclipse.tools.rest.api;

/**
 * The variable type of a variable in a query parameter's value.
 */
public interface QueryParameterVariableType extends VariableType
{
}
