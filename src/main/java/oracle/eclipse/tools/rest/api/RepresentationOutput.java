package oracle.eclipse.tools.rest.api;

/**
 * A request output given as representations.
 */
public interface RepresentationOutput extends RequestOutput, RequestRepresentation
{
}
