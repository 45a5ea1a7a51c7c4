/*
 * Supplies the data types outline tree. DataTypesContentProvider feeds the tree, and
 * computeCreatableTypes decides what can be created under the current selection by asking the REST
 * service context.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.ui.editor.EditorPage;
import oracle.eclipse.tools.adf.dtrt.ui.editor.Outline;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.ui.rest.providers.DataTypesContentProvider;

import org.eclipse.jface.viewers.IContentProvider;

class DataTypesOutline extends Outline<IRESTServiceContext> {
    public DataTypesOutline(EditorPage<IRESTServiceContext> editorPage, String identifier) {
        super(editorPage, identifier);
    }

    @Override
    protected IContentProvider createContentProvider() {
        return new DataTypesContentProvider();
    }

    @Override
    protected List<? extends ITypedDescribable> computeCreatableTypes(Object selectedObject) {
        // Only selections the context treats as data-type objects offer creatable types; anything
        // else, null included, gets an empty list.
        List<? extends ITypedDescribable> typedDescribables;
        if (selectedObject instanceof IRESTObject &&
            getContext().isDataTypeObject((IRESTObject)selectedObject)) {
            // addAll copies the context's types into a new list, so the result shares no
            // collection with the context.
            List<ITypedDescribable> list = new LinkedList<ITypedDescribable>();
            list.addAll(getContext().getCreatableTypes((IRESTObject)selectedObject));
            typedDescribables = list;
        } else {
            typedDescribables = Collections.emptyList();
        }
        return typedDescribables;
    }
}
