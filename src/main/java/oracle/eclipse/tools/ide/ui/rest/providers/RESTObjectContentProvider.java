/*
 * Base tree content provider for REST objects. Each subclass picks which root of an
 * IRESTServiceContext input is shown, and the tree below that root is read from each IRESTObject's
 * own children and parent links. A context input yields at most one element.
 */
package oracle.eclipse.tools.ide.ui.rest.providers;

import java.util.List;

import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree of REST objects: the input is the context, whose single root (chosen by the subclass) is
 * shown; an IRESTObject input shows its children.
 */
abstract class RESTObjectContentProvider implements ITreeContentProvider {
    private static final Object[] NONE = new Object[0];

    protected abstract IRESTObject getRoot(IRESTServiceContext context);

    @Override
    public Object[] getElements(Object input) {
        if (input instanceof IRESTServiceContext) {
            IRESTObject root = getRoot((IRESTServiceContext) input);
            // A null root gives an empty tree rather than a single null element.
            return root != null ? new Object[] { root } : NONE;
        }
        return getChildren(input);
    }

    @Override
    public Object[] getChildren(Object parent) {
        List<?> children = parent instanceof IRESTObject ? ((IRESTObject) parent).getChildren() : null;
        // A null child list, like a parent that is not an IRESTObject, becomes the shared empty
        // array, so hasChildren never sees null.
        return children != null ? children.toArray() : NONE;
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof IRESTObject ? ((IRESTObject) element).getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }
}
