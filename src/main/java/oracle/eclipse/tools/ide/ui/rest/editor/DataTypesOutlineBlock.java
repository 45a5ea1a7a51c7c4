/*
 * Master side of the data types page's master-details layout: it creates the DataTypesOutline,
 * maps the selected object to a details page and fills the toolbar. getPageKey and getPage work as
 * a pair: the first returns a key for objects ObjectDetailsSectionPage accepts, and the second
 * builds that page from the key. A null key or page means no details page is shown.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import oracle.eclipse.tools.adf.dtrt.ui.editor.BaseOutline;
import oracle.eclipse.tools.adf.dtrt.ui.editor.EditorPage;
import oracle.eclipse.tools.adf.dtrt.ui.editor.ObjectDetailsSectionPage;
import oracle.eclipse.tools.adf.dtrt.ui.editor.OutlineBlock;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.forms.IDetailsPage;

class DataTypesOutlineBlock extends OutlineBlock<IRESTServiceContext> {
    public DataTypesOutlineBlock(DataTypesPage editorPage) {
        super(editorPage);
    }

    @Override
    public DataTypesOutline getOutline() {
        return (DataTypesOutline)super.getOutline();
    }

    @Override
    protected BaseOutline<IRESTServiceContext> createOutline(
        EditorPage<IRESTServiceContext> editorPage) {
        // This identifier sets this outline apart from the one DataTypesPage builds for its
        // outline view.
        return new DataTypesOutline(editorPage, "DataTypesOutline.OutlineBlock"); //$NON-NLS-1$
    }

    @Override
    protected DataTypesPage getEditorPage() {
        return (DataTypesPage)super.getEditorPage();
    }

    @Override
    public PageKey getPageKey(Object object) {
        return ObjectDetailsSectionPage.appliesTo(object) ?
            new PageKey(ObjectDetailsSectionPage.class) : null;
    }

    @Override
    protected IDetailsPage getPage(PageKey pageKey) {
        Object key = pageKey.getKey();
        // The key is compared by identity because getPageKey stores the class object itself as the
        // key.
        return key == ObjectDetailsSectionPage.class ?
            new ObjectDetailsSectionPage(getEditorPage()) : null;
    }

    @Override
    protected void doUpdateToolBarActions(IToolBarManager toolBarManager) {
        // The cast relies on the page belonging to a RESTServiceEditor, which is what
        // DataTypesPage's constructor takes.
        RESTServiceEditor editor = (RESTServiceEditor)getEditorPage().getEditor();
        IAction importDataTypesAction = editor.getImportRESTDataAction();
        // The order of adds is the toolbar order: import, generate, separator, open as text, then
        // anything the base class adds.
        toolBarManager.add(importDataTypesAction);
        toolBarManager.add(editor.getGenerateArtifactAction());
        toolBarManager.add(new Separator());
        addOpenEditorFileAsTextEditor(toolBarManager);
        super.doUpdateToolBarActions(toolBarManager);
    }
}
