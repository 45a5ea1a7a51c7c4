package oracle.eclipse.tools.rest.api;

/**
 * A request input given as representations.
 */
public interface RepresentationInput extends RequestInput, RequestRepresentation
{
}
