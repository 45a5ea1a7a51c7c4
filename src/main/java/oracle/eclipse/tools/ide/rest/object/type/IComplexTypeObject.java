/*
 * A REST child node that exposes typed lists of its attribute objects and its unique index
 * objects.
 */
package oracle.eclipse.tools.ide.rest.object.type;

import java.util.List;

import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;

/**
 * Complex type object interface.
 *
 */
public interface IComplexTypeObject extends IRESTObjectChild {
	List<IAttributeObject> getAttributes();

	List<IUniqueIndexObject> getUniqueIndexes();
}
