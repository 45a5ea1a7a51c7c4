/*
 * Master-details block of the RESTAPI page. It creates a RESTAPIOutline, chooses a details page
 * for each selected object, and fills the toolbar with the editor's import and generate actions.
 * getPageKey maps an object to a class key and getPage builds the page for that key, so both
 * methods must handle the same classes.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import oracle.eclipse.tools.adf.dtrt.ui.editor.BaseOutline;
import oracle.eclipse.tools.adf.dtrt.ui.editor.EditorPage;
import oracle.eclipse.tools.adf.dtrt.ui.editor.ObjectDetailsSectionPage;
import oracle.eclipse.tools.adf.dtrt.ui.editor.OutlineBlock;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.forms.IDetailsPage;

class RESTAPIOutlineBlock extends OutlineBlock<IRESTServiceContext> {

	public RESTAPIOutlineBlock(RESTAPIPage editorPage) {
		super(editorPage);
	}
	
	@Override
	public RESTAPIOutline getOutline() {
		return (RESTAPIOutline) super.getOutline();
	}
	
	@Override
	protected BaseOutline<IRESTServiceContext> createOutline(EditorPage<IRESTServiceContext> editorPage) {
		return new RESTAPIOutline(editorPage, "RESTAPIOutline.OutlineBlock");
	}
	
	@Override
	protected RESTAPIPage getEditorPage() {
		return (RESTAPIPage) super.getEditorPage();
	}

	/**
	 * The REST-specific test comes first, so that API objects get the page with the copy action.
	 * Other objects accepted by ObjectDetailsSectionPage.appliesTo get the generic page, and all
	 * remaining objects get null.
	 */
	@Override
	public PageKey getPageKey(Object object) {
		if (RESTAPIObjectDetailsPage.appliesTo(getEditorPage().getContext(), object)) {
			return new PageKey(RESTAPIObjectDetailsPage.class);
		} else if (ObjectDetailsSectionPage.appliesTo(object)) {
			return new PageKey(ObjectDetailsSectionPage.class);
		}

		return null;
	}

	@Override
	protected IDetailsPage getPage(PageKey pageKey) {
		Object key = pageKey.getKey();

		// Keys are compared by class identity. Each key produces a new page instance, and an
		// unknown key gives null.
		if (key == ObjectDetailsSectionPage.class) {
			return new ObjectDetailsSectionPage(getEditorPage());
		} else if (key == RESTAPIObjectDetailsPage.class) {
			return new RESTAPIObjectDetailsPage(getEditorPage());
		}

		return null;
	}

	@Override
	protected void doUpdateToolBarActions(IToolBarManager toolBarManager){
		RESTServiceEditor editor = (RESTServiceEditor) getEditorPage().getEditor();

		// The toolbar order is the import action, the generate action, a separator, the
		// open-as-text action, and finally the inherited actions.
		toolBarManager.add(editor.getImportRESTDataAction());
		toolBarManager.add(editor.getGenerateArtifactAction());
		toolBarManager.add(new Separator());
		addOpenEditorFileAsTextEditor(toolBarManager);
		super.doUpdateToolBarActions(toolBarManager);
	}
}
