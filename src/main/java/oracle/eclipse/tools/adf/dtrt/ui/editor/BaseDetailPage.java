/*
 * Base class for the details pages of an outline block on an editor page. It keeps the owning
 * EditorPage, hands out that page's context, and holds the IManagedForm it receives in initialize
 * until dispose clears it. Its defaults carry no page-level state: the page is neither dirty nor
 * stale, commit does nothing and form input is refused, leaving createContents and
 * selectionChanged to subclasses. The static createSection helper builds title-bar sections like
 * the ones ObjectSection uses.
 */
package oracle.eclipse.tools.adf.dtrt.ui.editor;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Details page of an editor page's outline block.
 */
public abstract class BaseDetailPage<C extends IOEPEExecutableContext> implements IDetailsPage {
    private final EditorPage<C> editorPage;
    /**
     * Set by initialize and cleared by dispose, so null outside that span.
     */
    private IManagedForm managedForm;

    protected BaseDetailPage(EditorPage<C> editorPage) {
        this.editorPage = editorPage;
    }

    /**
     * A title-bar section without client or text client.
     *
     * @param reflow whether expanding or collapsing the section reflows the form
     */
    public static Section createSection(IManagedForm managedForm, FormToolkit toolkit, Composite parent, String title,
        boolean reflow, int style) {
        // TITLE_BAR is added to whatever style bits the caller passes.
        Section section = toolkit.createSection(parent, Section.TITLE_BAR | style);
        // A null title becomes empty text.
        section.setText(title != null ? title : ""); //$NON-NLS-1$
        if (reflow) {
            section.addExpansionListener(new ExpansionAdapter() {
                @Override
                public void expansionStateChanged(ExpansionEvent e) {
                    // Expanding or collapsing changes the section's height, so the whole form is
                    // laid out again to fit it.
                    managedForm.reflow(true);
                }
            });
        }
        return section;
    }

    public EditorPage<C> getEditorPage() {
        return editorPage;
    }

    protected C getContext() {
        // Reads the context from the editor page on each call instead of caching it.
        return editorPage.getContext();
    }

    public IManagedForm getManagedForm() {
        return managedForm;
    }

    @Override
    public void initialize(IManagedForm form) {
        this.managedForm = form;
    }

    @Override
    public void dispose() {
        managedForm = null;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void commit(boolean onSave) {
    }

    @Override
    public boolean setFormInput(Object input) {
        // Returning false tells the managed form that this page did not take the input.
        return false;
    }

    @Override
    public boolean isStale() {
        return false;
    }

    @Override
    public abstract void createContents(Composite parent);

    @Override
    public abstract void selectionChanged(IFormPart part, org.eclipse.jface.viewers.ISelection selection);
}
