/*
 * A REST child node that exposes the Request model object it decorates.
 */
package oracle.eclipse.tools.ide.rest.object.restapi;

import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;
import oracle.eclipse.tools.rest.api.Request;

/**
 * Request object interface.
 *
 */
public interface IRequestObject extends IRESTObjectChild {
	Request getDecoratedObject();
}
