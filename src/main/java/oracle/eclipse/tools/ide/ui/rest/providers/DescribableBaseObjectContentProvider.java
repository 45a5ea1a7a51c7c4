/*
 * Supplies a JFace tree viewer with DescribableBaseObject nodes. getElements turns a collection or
 * array input into roots, and any other input falls through to getChildren. Parent and child links
 * come from the objects themselves.
 */
package oracle.eclipse.tools.ide.ui.rest.providers;

import java.util.Collection;

import oracle.eclipse.tools.ide.rest.util.DescribableBaseObject;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree of DescribableBaseObjects; the input is a collection or an array of roots.
 */
public class DescribableBaseObjectContentProvider implements ITreeContentProvider {
    /**
     * A shared empty result, so elements that are not describable report no children without
     * allocating an array.
     */
    private static final Object[] NONE = new Object[0];

    @Override
    public Object[] getElements(Object input) {
        if (input instanceof Collection) {
            return ((Collection<?>) input).toArray();
        }
        // A single DescribableBaseObject input shows its children as the roots, not itself. Any
        // other input shows nothing.
        return input instanceof Object[] ? (Object[]) input : getChildren(input);
    }

    @Override
    public Object[] getChildren(Object parent) {
        return parent instanceof DescribableBaseObject ? ((DescribableBaseObject<?>) parent).getChildren().toArray() : NONE;
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof DescribableBaseObject ? ((DescribableBaseObject<?>) element).getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // hasChildren is derived by building the full children array, so it costs as much as
        // getChildren.
        return getChildren(element).length > 0;
    }
}
