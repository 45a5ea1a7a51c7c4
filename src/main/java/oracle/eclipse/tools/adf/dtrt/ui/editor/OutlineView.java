/*
 * Shows an editor page's outline in the workbench Outline view and keeps it in step with the page,
 * both ways. When the user selects something in this tree, the editor switches to the page and
 * reveals the selection there. When the editor reports a selection change while this page is
 * active, the tree adopts that selection. createControl must run before any other method except
 * dispose, because it creates the outline they rely on.
 */
package oracle.eclipse.tools.adf.dtrt.ui.editor;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * An editor page's content of the workbench Outline view: an outline whose selection is shown on
 * the page.
 */
public abstract class OutlineView<C extends IOEPEExecutableContext> {
    private final EditorPage<C> editorPage;
    private final FormToolkit toolkit;
    private BaseOutline<C> outline;
    /**
     * Kept in a field so that dispose removes the very listener instance that createControl added.
     */
    private final ISelectionChangedListener editorListener = this::followEditor;

    public OutlineView(EditorPage<C> editorPage, FormToolkit toolkit) {
        this.editorPage = editorPage;
        this.toolkit = toolkit;
    }

    protected abstract BaseOutline<C> createOutline();

    public Control createControl(Composite parent) {
        outline = createOutline();
        Control control = outline.createControl(toolkit, parent);
        outline.getViewer().addSelectionChangedListener(e -> {
            // An empty selection is ignored, so clearing the tree neither switches pages nor
            // clears the page.
            if (!e.getSelection().isEmpty()) {
                editorPage.getEditor().setActivePage(editorPage.getId());
                editorPage.selectReveal(e.getSelection());
            }
        });
        editorPage.getEditor().addSelectionChangedListener(editorListener);
        return control;
    }

    /** Follows the page's selection, so that both outlines show (and put on the status line) the same object. */
    private void followEditor(SelectionChangedEvent e) {
        // The equality check stops the loop: this tree's selection reveals the object on the page,
        // the editor echoes it back, and the tree, already holding it, does nothing. Selections
        // from other pages are ignored.
        if (outline != null && outline.getViewer() != null && editorPage.getEditor().getEditorPage() == editorPage
            && !outline.getViewer().getSelection().equals(e.getSelection())) {
            outline.getViewer().setSelection(e.getSelection(), true);
        }
    }

    public Control getControl() {
        return outline.getViewer().getControl();
    }

    public TreeViewer getViewer() {
        return outline.getViewer();
    }

    public void refresh() {
        outline.refresh();
    }

    public void dispose() {
        // The editor listener is removed even when createControl never ran; the outline is
        // disposed only when it exists.
        editorPage.getEditor().removeSelectionChangedListener(editorListener);
        if (outline != null) {
            outline.dispose();
        }
    }
}
