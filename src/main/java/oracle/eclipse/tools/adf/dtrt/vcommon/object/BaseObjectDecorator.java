package oracle.eclipse.tools.adf.dtrt.vcommon.object;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.BaseDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.ImageManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * An object of a tree that decorates a model object. The descriptor is built from the hooks
 * {@link #doGetLabel()}, {@link #getToolTipText()} and {@link #getImageData()}; by default the
 * label and image are those of the type descriptor.
 */
public abstract class BaseObjectDecorator<T> implements IObject, IAdaptable {
	private final T decoratedObject;
	private boolean disposed;
	private BaseDescriptor descriptor;

	public BaseObjectDecorator(T decoratedObject) {
		this.decoratedObject = decoratedObject;
	}

	public T getDecoratedObject() {
		return decoratedObject;
	}

	/**
	 * @return the object decorated by o when o is a decorator, otherwise o
	 */
	public static Object toDecoratedObject(Object o) {
		return o instanceof BaseObjectDecorator ? ((BaseObjectDecorator<?>)o).getDecoratedObject() : o;
	}

	@Override
	public void dispose() {
		if (!disposed) {
			disposed = true;
			doDispose();
		}
	}

	/**
	 * Releases what the object holds; called once, by {@link #dispose()}.
	 */
	protected void doDispose() {
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public boolean isDeleted() {
		return disposed;
	}

	@Override
	public List<? extends IObjectProperty> getObjectProperties() {
		return Collections.emptyList();
	}

	/**
	 * @return false: the descendants of a decorator tree are distinct
	 */
	public boolean mayHaveRepeatedDescendants() {
		return false;
	}

	/**
	 * Generates what the object stands for; objects that generate nothing report OK.
	 */
	public IStatus generate() {
		return Status.OK_STATUS;
	}

	@Override
	public IDescriptor getDescriptor() {
		if (descriptor == null) {
			descriptor = createDescriptor();
		}
		return descriptor;
	}

	/**
	 * @return the descriptor returned by {@link #getDescriptor()}, created once
	 */
	protected BaseDescriptor createDescriptor() {
		return new BaseDescriptor() {
			@Override
			public String getLabel() {
				return BaseObjectDecorator.this.getLabel();
			}

			@Override
			public String getDescription() {
				return getToolTipText();
			}

			@Override
			public ImageManager.IImageData getImageData() {
				return BaseObjectDecorator.this.getImageData();
			}
		};
	}

	protected String getLabel() {
		String label = doGetLabel();
		return label != null ? label : ""; //$NON-NLS-1$
	}

	/**
	 * @return the label of the type descriptor
	 */
	protected String doGetLabel() {
		IDescriptor typeDescriptor = getTypeDescriptor();
		return typeDescriptor != null ? typeDescriptor.getLabel() : null;
	}

	/**
	 * @return the label (the same instance)
	 */
	protected String getToolTipText() {
		return getLabel();
	}

	/**
	 * @return the image of the type descriptor
	 */
	protected ImageManager.IImageData getImageData() {
		IDescriptor typeDescriptor = getTypeDescriptor();
		return typeDescriptor != null ? typeDescriptor.getImageData() : null;
	}

	/**
	 * @return true when the object keeps its position among its siblings instead of being sorted
	 */
	protected boolean keepOrderInSiblings() {
		return false;
	}

	/**
	 * @return the rank of the object's group when siblings are sorted
	 */
	protected int getCompareCategory() {
		return 0;
	}

	/**
	 * @return the scheme part of the object URIs, by default the parent's
	 */
	protected String getURIPrefix() {
		return getParent() instanceof BaseObjectDecorator ? ((BaseObjectDecorator<?>)getParent()).getURIPrefix() :
			"object://"; //$NON-NLS-1$
	}

	/**
	 * @return the URI prefix followed by the encoded id, which identifies the object in its context
	 */
	public URI getURI() {
		String id = getId();
		return id != null ? URI.create(getURIPrefix() + URLEncoder.encode(id, StandardCharsets.UTF_8)) : null;
	}

	@Override
	public <A> A getAdapter(Class<A> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) :
			adapter.isInstance(decoratedObject) ? adapter.cast(decoratedObject) :
			Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
