/*
 * Holds two values, either possibly null, as an immutable value compared element by element,
 * usable as a map key.
 */
package oracle.eclipse.tools.rest.runtime.util;

import java.util.Objects;

/**
 * Immutable pair of two values, compared by value.
 */
public final class Pair<E1, E2> {
    private final E1 element1;
    private final E2 element2;

    public Pair(E1 element1, E2 element2) {
        this.element1 = element1;
        this.element2 = element2;
    }

    public E1 getElement1() {
        return element1;
    }

    public E2 getElement2() {
        return element2;
    }

    @Override
    public boolean equals(Object obj) {
        // Any Pair counts as a match, whatever its type arguments, since those are erased at run
        // time; elements are compared with Objects.equals.
        return obj instanceof Pair && Objects.equals(element1, ((Pair<?, ?>) obj).element1)
                && Objects.equals(element2, ((Pair<?, ?>) obj).element2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(element1, element2);
    }

    @Override
    public String toString() {
        return "(" + element1 + ", " + element2 + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
