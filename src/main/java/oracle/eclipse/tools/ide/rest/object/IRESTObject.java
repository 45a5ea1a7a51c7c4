/*
 * Narrows the object tree so that every node's parent is itself an IRESTObject.
 */
package oracle.eclipse.tools.ide.rest.object;

import oracle.eclipse.tools.adf.dtrt.object.IStructuredTypeObject;

/**
 * REST object interface.
 *
 */
public interface IRESTObject extends IStructuredTypeObject<IRESTObjectChild> {
	@Override
	IRESTObject getParent();
}
