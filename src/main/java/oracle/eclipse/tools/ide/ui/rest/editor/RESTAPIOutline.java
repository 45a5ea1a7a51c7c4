/*
 * Outline tree for the RESTAPI page, filled by RESTAPIContentProvider. It offers creatable types
 * only for API objects. Each time it computes creatable types for a selected object, it also
 * passes that object to the editor's status line.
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
import oracle.eclipse.tools.ide.ui.rest.providers.RESTAPIContentProvider;

import org.eclipse.jface.viewers.IContentProvider;

class RESTAPIOutline extends Outline<IRESTServiceContext> {

	public RESTAPIOutline(EditorPage<IRESTServiceContext> editorPage, String dialogSettingsSection) {
		super(editorPage, dialogSettingsSection);
	}
	
	@Override
	protected IContentProvider createContentProvider() {
		return new RESTAPIContentProvider();
	}

	@Override
	protected List<? extends ITypedDescribable> computeCreatableTypes(Object selectedObject) {
		((RESTServiceEditor)getEditorPage().getEditor()).updateStatusLine(selectedObject);

		// For an API object, the context's creatable types are copied into a new list. Every other
		// selection, including null, gets an empty list.
		if (selectedObject instanceof IRESTObject && getContext().isAPIObject((IRESTObject) selectedObject)) {
			List<ITypedDescribable> list = new LinkedList<ITypedDescribable>();
			
			list.addAll(getContext().getCreatableTypes((IRESTObject) selectedObject));
			
			return list;
		}
			
		return Collections.emptyList();
	}
}
