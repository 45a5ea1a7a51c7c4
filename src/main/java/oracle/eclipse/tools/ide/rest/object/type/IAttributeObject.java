/*
 * A REST child node whose type accessor returns a complex type object.
 */
package oracle.eclipse.tools.ide.rest.object.type;

import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;

/**
 * Attribute object interface.
 *
 */
public interface IAttributeObject extends IRESTObjectChild {
	IComplexTypeObject getType();
}
