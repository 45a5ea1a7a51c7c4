/*
 * Decorates a BaseObject that is also an EMF EObject, and exposes the children it holds under one
 * reference as describable children. The child list comes from an EObjectDecoratorContentHelper.
 * Subclasses supply that helper's reference, child class and conversion through three abstract
 * hooks. The parent given at construction takes part in equals and hashCode.
 */
package oracle.eclipse.tools.ide.rest.util;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.util.BaseDescribableDecorator;
import oracle.eclipse.tools.adf.dtrt.util.IDescribable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EObjectDecoratorContentHelper;
import oracle.eclipse.tools.common.BaseObject;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * Base {@link IDescribable} for {@link BaseObject} objects
 * 
 *
 * @param <T>
 */
public abstract class DescribableBaseObject<T extends BaseObject> extends BaseDescribableDecorator<T> {

    private IDescribable parent;
    private EObjectDecoratorContentHelper contentHelper;

    /**
     * Constructor
     * @param parent
     * @param decoratedObject
     */
    public DescribableBaseObject( IDescribable parent, T decoratedObject ) {
        super(decoratedObject);
        this.parent = parent;
        // The helper calls back into this object. Building children needs getChildReference,
        // getChildType and toChild from the subclass. toEChild assumes every child is a
        // DescribableBaseObject and unwraps its decorated object.
        contentHelper = new EObjectDecoratorContentHelper() {
            
            @Override
            public EReference getContentFeature() {
                return DescribableBaseObject.this.getChildReference();
            }
            
            @Override
            public Class<?> getChildType() {
                return DescribableBaseObject.this.getChildType();
            }

            @Override
            public EObject getEObject() {
                return DescribableBaseObject.this.getDecoratedObject();
            }

            @Override
            protected Object toChild( Object eChild ) {
                return DescribableBaseObject.this.toChild( eChild );
            }

            @Override
            protected Object toEChild( Object child ) {
                return ( (DescribableBaseObject< ? >) child ).getDecoratedObject();
            }};
    }
    
    @Override
    public void dispose() {
        // After dispose the helper is null, and getChildren then returns an empty list instead of
        // failing.
        if ( contentHelper != null ) {
            contentHelper.dispose();
            contentHelper = null;
        }
        parent = null;
        super.dispose();
    }
    
    /**
     * @return the child {@link EReference} for this {@link IDescribable}
     */
    protected abstract EReference getChildReference();

    /**
     * @return the child {@link Class} type of {@link #getChildren()} defined by {@link #getChildReference()}
     */
    protected abstract Class<?> getChildType();
    
    /**
     * @param eChild
     * @return a new {@link IDescribable} holding the given EObject
     * @see EObjectDecoratorContentHelper#toChild(Object)
     */
    protected abstract Object toChild( Object eChild );
    
    /**
     * @return the child {@link EClass} defined by {@link #getChildReference()}
     * @throws NullPointerException
     */
    protected EClass getEChildType() {
        // Fails with a NullPointerException when getChildReference returns null.
        return getChildReference().getEReferenceType();
    }


    @Override
    public IDescribable getParent() {
        return parent;
    }
    
    @Override
    public final List<?> getChildren() {
        return contentHelper == null ? Collections.emptyList() : contentHelper.getChildren();
    }
    
    @Override
    public final int hashCode() {
        int result = baseDecoratorHashCode();
        // Combines the base hash with the parent hash, using 0 for a null parent. For example, a
        // base of 5 with a null parent gives 185.
        result = 37 * result + ( getParent() == null ? 0 : getParent().hashCode() );
        return result;
    }

    @Override
    public final boolean equals( Object obj ) {
        // The cast to DescribableBaseObject runs only after baseDecoratorEquals has returned true.
        // Parents are compared with Objects.equals, so two null parents count as equal.
        if ( baseDecoratorEquals( obj ) && Objects.equals( getParent(), ( (DescribableBaseObject< ? >) obj ).getParent() ) ) {
            return true;
        }
        return false;
    }
}
