package oracle.eclipse.tools.adf.dtrt.vcommon.object;

import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.util.emf.EObjectDecoratorContentHelper;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * An object decorating an EObject of a context's model. Its children come from the content helper
 * of {@link #createContentHelper()}, typically {@link #doCreateContentHelper()} configured by
 * {@link #getContentFeature()}, {@link #getChildType()} and {@link #toChild(Object)}.
 */
public abstract class EMFBaseObject<T extends EObject> extends BaseObjectDecorator<T> {
	private final IOEPEExecutableContext context;
	private EObjectDecoratorContentHelper contentHelper;

	public EMFBaseObject(IOEPEExecutableContext context, T object) {
		super(object);
		this.context = context;
	}

	public IOEPEExecutableContext getContext() {
		return context;
	}

	/**
	 * @return the id of the EObject in its resource (its URI fragment)
	 */
	@Override
	public String getId() {
		return EcoreUtil.getURI(getDecoratedObject()).fragment();
	}

	/**
	 * @return true once disposed, or when the EObject of a child was removed from its container
	 */
	@Override
	public boolean isDeleted() {
		return super.isDeleted() || (getParent() != null && getDecoratedObject().eContainer() == null);
	}

	/**
	 * @return the live list of children, empty without content helper or once disposed
	 */
	public List<?> getChildren() {
		if (contentHelper == null && !isDisposed()) {
			contentHelper = createContentHelper();
		}
		return contentHelper != null ? contentHelper.getChildren() : Collections.emptyList();
	}

	@Override
	protected void doDispose() {
		if (contentHelper != null) {
			contentHelper.dispose();
			contentHelper = null;
		}
		super.doDispose();
	}

	/**
	 * @return the helper providing the children, null (no children) by default
	 */
	protected EObjectDecoratorContentHelper createContentHelper() {
		return null;
	}

	/**
	 * @return a helper mapping the values of {@link #getContentFeature()} to children made by
	 *         {@link #toChild(Object)}
	 */
	protected final EObjectDecoratorContentHelper doCreateContentHelper() {
		return new EObjectDecoratorContentHelper() {
			@Override
			public EStructuralFeature getContentFeature() {
				return EMFBaseObject.this.getContentFeature();
			}

			@Override
			public Class<?> getChildType() {
				return EMFBaseObject.this.getChildType();
			}

			@Override
			public EObject getEObject() {
				return getDecoratedObject();
			}

			@Override
			protected Object toChild(Object eChild) {
				return EMFBaseObject.this.toChild(eChild);
			}

			@Override
			protected Object toEChild(Object child) {
				return toDecoratedObject(child);
			}
		};
	}

	/**
	 * @return the feature holding the EObjects of the children; subclasses using
	 *         {@link #doCreateContentHelper()} override it
	 */
	protected EStructuralFeature getContentFeature() {
		throw new UnsupportedOperationException();
	}

	protected Class<?> getChildType() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return a new child decorating eChild
	 */
	protected Object toChild(Object eChild) {
		throw new UnsupportedOperationException();
	}
}
