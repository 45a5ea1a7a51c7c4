/*
 * Holds two values, either of which may be null, with value equality: equals and hashCode both use
 * Objects on both parts, so a pair works as a map key when its parts do.
 */
package oracle.eclipse.tools.common.util;

import java.util.Objects;

/**
 * An immutable pair of values.
 */
public class Pair<A, B> {
	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public boolean equals(Object obj) {
		// Ignores the type arguments, so any two pairs with equal parts are equal.
		return obj instanceof Pair && Objects.equals(first, ((Pair<?, ?>)obj).first) &&
			Objects.equals(second, ((Pair<?, ?>)obj).second);
	}

	@Override
	public String toString() {
		// For example, a pair of "a" and 1 prints as "(a, 1)".
		return "(" + first + ", " + second + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
