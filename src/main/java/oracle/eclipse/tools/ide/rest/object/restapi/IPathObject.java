package oracle.eclipse.tools.ide.rest.object.restapi;

import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;

/**
 * Path object interface.
 *
 */
public interface IPathObject extends IRESTObjectChild {}
