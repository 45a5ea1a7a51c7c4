package oracle.eclipse.tools.adf.dtrt.util;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Shows a value as a describable in viewers. The descriptor is read from the hooks
 * {@link #getLabel()}, {@link #getToolTipText()} and {@link #getImageData()}; a decorator may
 * form a tree through {@link #getParent()} and {@link #getChildren()}.
 */
public abstract class BaseDescribableDecorator<T> implements IDescribable, IDisposable {
	private T decoratedObject;
	private final String label;
	private final IDescriptor descriptor = new BaseDescriptor() {
		@Override
		public String getLabel() {
			return BaseDescribableDecorator.this.getLabel();
		}

		@Override
		public String getDescription() {
			return getToolTipText();
		}

		@Override
		public ImageManager.IImageData getImageData() {
			return BaseDescribableDecorator.this.getImageData();
		}
	};

	public BaseDescribableDecorator(T decoratedObject) {
		this(decoratedObject, null);
	}

	public BaseDescribableDecorator(T decoratedObject, String label) {
		this.decoratedObject = decoratedObject;
		this.label = label;
	}

	public T getDecoratedObject() {
		return decoratedObject;
	}

	@Override
	public IDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * @return the label given to the constructor, or else the text of the decorated object
	 */
	protected String getLabel() {
		return label != null ? label : DTRTUtil.toString(decoratedObject);
	}

	protected String getToolTipText() {
		return null;
	}

	protected ImageManager.IImageData getImageData() {
		return null;
	}

	public IDescribable getParent() {
		return null;
	}

	public List<?> getChildren() {
		return Collections.emptyList();
	}

	@Override
	public void dispose() {
		decoratedObject = null;
	}

	/**
	 * For <code>hashCode</code> overrides: the hash of the class and the decorated object.
	 */
	protected final int baseDecoratorHashCode() {
		return Objects.hash(getClass(), decoratedObject);
	}

	/**
	 * For <code>equals</code> overrides: true when obj is of the same class and decorates an equal
	 * object.
	 */
	protected final boolean baseDecoratorEquals(Object obj) {
		return obj == this || (obj != null && obj.getClass() == getClass() &&
			Objects.equals(decoratedObject, ((BaseDescribableDecorator<?>)obj).decoratedObject));
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
