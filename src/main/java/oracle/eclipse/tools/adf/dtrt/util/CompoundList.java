package oracle.eclipse.tools.adf.dtrt.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A read-only list made of other lists, one after the other. A static list copies the elements
 * of its lists on first access; a dynamic one reads its lists on every access, so it follows
 * their changes.
 */
public class CompoundList<E> extends AbstractList<E> {
	private final List<List<? extends E>> lists;
	private boolean dynamic;
	private List<E> copy;

	@SafeVarargs
	public CompoundList(List<? extends E>... lists) {
		this.lists = Arrays.asList(lists);
	}

	public CompoundList<E> setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
		copy = null;
		return this;
	}

	@Override
	public E get(int index) {
		if (!dynamic) {
			return getCopy().get(index);
		}
		if (index >= 0) {
			for (List<? extends E> list : lists) {
				if (index < list.size()) {
					return list.get(index);
				}
				index -= list.size();
			}
		}
		throw new IndexOutOfBoundsException(index);
	}

	@Override
	public int size() {
		if (!dynamic) {
			return getCopy().size();
		}
		int size = 0;
		for (List<? extends E> list : lists) {
			size += list.size();
		}
		return size;
	}

	private List<E> getCopy() {
		if (copy == null) {
			copy = new ArrayList<>();
			lists.forEach(copy::addAll);
		}
		return copy;
	}
}
