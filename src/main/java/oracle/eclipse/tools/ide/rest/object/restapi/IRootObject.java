package oracle.eclipse.tools.ide.rest.object.restapi;

/**
 * Root object interface.
 *
 */
public interface IRootObject {}
