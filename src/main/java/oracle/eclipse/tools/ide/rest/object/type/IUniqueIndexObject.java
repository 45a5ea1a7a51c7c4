/*
 * A REST child node that exposes the UniqueIndex model object it decorates, through
 * getDecoratedObject.
 */
package oracle.eclipse.tools.ide.rest.object.type;

import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;
import oracle.eclipse.tools.type.UniqueIndex;

/**
 * Unique index object interface.
 *
 */
public interface IUniqueIndexObject extends IRESTObjectChild {
	UniqueIndex getDecoratedObject();
}
