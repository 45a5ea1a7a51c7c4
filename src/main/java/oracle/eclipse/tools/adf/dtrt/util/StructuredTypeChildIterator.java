package oracle.eclipse.tools.adf.dtrt.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

import oracle.eclipse.tools.adf.dtrt.object.IStructuredTypeObject;

/**
 * Walks the descendants of a root depth first, in child order; the root itself is not returned.
 * {@link #prune()} skips the children of the element last returned.
 */
public class StructuredTypeChildIterator<C> implements Iterator<C> {
	private final Deque<Iterator<? extends C>> stack = new ArrayDeque<>();
	private C last;

	public StructuredTypeChildIterator(IStructuredTypeObject<C> root) {
		stack.push(root.getChildren().iterator());
	}

	@Override
	public boolean hasNext() {
		pushLast();
		while (!stack.isEmpty() && !stack.peek().hasNext()) {
			stack.pop();
		}
		return !stack.isEmpty();
	}

	@Override
	public C next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return last = stack.peek().next();
	}

	/**
	 * Does not descend into the element last returned by {@link #next()}.
	 */
	public void prune() {
		last = null;
	}

	@SuppressWarnings("unchecked")
	private void pushLast() {
		if (last instanceof IStructuredTypeObject) {
			Iterable<? extends C> children = ((IStructuredTypeObject<C>)last).getChildren();
			if (children != null) {
				stack.push(children.iterator());
			}
		}
		last = null;
	}
}
