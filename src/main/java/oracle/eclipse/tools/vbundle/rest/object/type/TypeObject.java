/*
 * Common base for simple and complex type wrappers: it takes the context from the owning
 * DomainObject, keeps that parent, and clears it on dispose. getParent is final, so subclasses
 * cannot change it.
 */
package oracle.eclipse.tools.vbundle.rest.object.type;

import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.vbundle.rest.object.BaseObjectImpl;

import org.eclipse.core.runtime.IAdaptable;

public abstract class TypeObject<T extends Type> extends BaseObjectImpl<T>
	implements IRESTObjectChild, IAdaptable {

	private DomainObject parent;

	public TypeObject(DomainObject parent, T baseObject) {
		
		super(parent.getContext(), baseObject);
		
		this.parent = parent;
	}

	@Override
	protected void doDispose() {

		// Cleared before the superclass dispose, so getParent returns null once the object is
		// disposed.
		this.parent = null;
		
		super.doDispose();
	}

	@Override
	public final DomainObject getParent() {
		return parent;
	}
}
