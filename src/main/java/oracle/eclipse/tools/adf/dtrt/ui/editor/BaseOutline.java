/*
 * Builds a tree viewer over the page's context and keeps it in step with the model. Subclasses
 * supply the content provider, the actions, how the actions follow the selection, and the context
 * menu. createControl must run before getViewer or refresh give anything useful. It links the
 * label provider to the context and to the editor, which provides validation status, and then
 * creates the actions. From then on updateActions runs on every selection change and after each
 * refresh. dispose drops the tree, after which refresh does nothing.
 */
package oracle.eclipse.tools.adf.dtrt.ui.editor;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.ui.provider.ObjectLabelProvider;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Tree of the objects of an editor page's context, labelled with their validation status, with a
 * context menu built on each showing.
 */
public abstract class BaseOutline<C extends IOEPEExecutableContext> {
    private final EditorPage<C> editorPage;
    /**
     * Null until createControl runs and again after dispose; refresh and dispose both check for
     * that.
     */
    private TreeViewer viewer;

    protected BaseOutline(EditorPage<C> editorPage) {
        this.editorPage = editorPage;
    }

    protected EditorPage<C> getEditorPage() {
        return editorPage;
    }

    protected C getContext() {
        return editorPage.getContext();
    }

    protected Shell getShell() {
        return editorPage.getEditorSite().getShell();
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    /** The tree content; its input is the context. */
    protected abstract IContentProvider createContentProvider();

    protected abstract void createActions();

    /** Called on every selection change. */
    protected abstract void updateActions(ISelection selection);

    /** Fills the context menu, which is emptied before each showing. */
    protected abstract void renderTreeMenu(Menu menu);

    public Control createControl(FormToolkit toolkit, Composite parent) {
        // SWT.MULTI allows several objects to be selected at once, so updateActions and
        // renderTreeMenu can receive a selection of many elements.
        viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | toolkit.getBorderStyle());
        toolkit.adapt(viewer.getTree(), false, false);
        viewer.setContentProvider(createContentProvider());
        ObjectLabelProvider labelProvider = new ObjectLabelProvider();
        labelProvider.setContext(getContext());
        labelProvider.setValidationStatusProvider(editorPage.getEditor());
        viewer.setLabelProvider(labelProvider);
        ColumnViewerToolTipSupport.enableFor(viewer);
        // The input comes last because JFace needs the content provider set before the input, and
        // the label provider set up so the first fill already shows validation status.
        viewer.setInput(getContext());
        viewer.expandToLevel(2);
        // Actions are created before the menu listener and the first updateActions call, both of
        // which may use them.
        createActions();
        Menu menu = new Menu(viewer.getTree());
        menu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuShown(MenuEvent e) {
                // Disposing the previous items first stops entries from piling up each time the
                // menu opens.
                for (MenuItem item : menu.getItems()) {
                    item.dispose();
                }
                renderTreeMenu(menu);
            }
        });
        viewer.getTree().setMenu(menu);
        viewer.addSelectionChangedListener(e -> updateActions(e.getSelection()));
        // The actions start out matching the selection at creation time, before any change event
        // has fired.
        updateActions(viewer.getSelection());
        return viewer.getControl();
    }

    /** Pushes the model into the tree (labels and validation decorations included). */
    public void refresh() {
        if (viewer != null && !viewer.getControl().isDisposed()) {
            viewer.refresh();
            // A refresh can drop or replace selected objects, so the actions are brought in line
            // with the selection again.
            updateActions(viewer.getSelection());
        }
    }

    public void dispose() {
        if (viewer != null && !viewer.getControl().isDisposed()) {
            viewer.getControl().dispose();
        }
        // Cleared even when the control was already disposed, so later refresh and dispose calls
        // skip it.
        viewer = null;
    }
}
