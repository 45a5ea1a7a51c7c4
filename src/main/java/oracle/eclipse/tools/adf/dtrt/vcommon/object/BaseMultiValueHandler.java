package oracle.eclipse.tools.adf.dtrt.vcommon.object;

import java.util.List;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.common.util.Pair;

import org.eclipse.emf.common.util.EList;

/**
 * A multi-value handler of a property of objects of type T; subclasses change the values in the
 * <code>do*</code> methods, typically with the list helpers of this class.
 */
public abstract class BaseMultiValueHandler<T extends IObject> implements IMultiValueHandler {
	private final BaseObjectProperty<T> objectProperty;

	public BaseMultiValueHandler(BaseObjectProperty<T> objectProperty) {
		this.objectProperty = objectProperty;
	}

	public BaseObjectProperty<T> getObjectProperty() {
		return objectProperty;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final int add(IOEPEExecutableContext context, IObject object, Object value, int index) throws Exception {
		return doAdd(context, (T)object, value, index);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final Pair<?, Integer> remove(IOEPEExecutableContext context, IObject object, int index, Object value)
		throws Exception {
		return doRemove(context, (T)object, index, value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final int reorder(IOEPEExecutableContext context, IObject object, Object value, int index, int newIndex)
		throws Exception {
		return doReorder(context, (T)object, value, index, newIndex);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final Object set(IOEPEExecutableContext context, IObject object, Object value, int index, Object newValue)
		throws Exception {
		return doSet(context, (T)object, value, index, newValue);
	}

	protected abstract int doAdd(IOEPEExecutableContext executableContext, T object, Object value, int collectionIndex)
		throws Exception;

	protected abstract Pair<?, Integer> doRemove(IOEPEExecutableContext executableContext, T object,
		int collectionIndex, Object value) throws Exception;

	protected abstract int doReorder(IOEPEExecutableContext executableContext, T object, Object value,
		int collectionIndex, int newCollectionIndex) throws Exception;

	protected abstract Object doSet(IOEPEExecutableContext executableContext, T object, Object value,
		int collectionIndex, Object newValue) throws Exception;

	/**
	 * Inserts value at index, or appends it when index is negative or past the end.
	 *
	 * @return the index of the value
	 */
	protected static <E> int add(List<E> list, E value, int index) {
		if (index < 0 || index > list.size()) {
			index = list.size();
		}
		list.add(index, value);
		return index;
	}

	protected static <E> E remove(List<E> list, int index) {
		return list.remove(index);
	}

	/**
	 * Moves the element at index to newIndex (kept within the list).
	 */
	protected static <E> void reorder(List<E> list, int index, int newIndex) {
		newIndex = Math.max(0, Math.min(newIndex, list.size() - 1));
		if (list instanceof EList) {
			((EList<E>)list).move(newIndex, index);
		} else {
			list.add(newIndex, list.remove(index));
		}
	}

	protected static <E> E set(List<E> list, int index, E value) {
		return list.set(index, value);
	}
}
