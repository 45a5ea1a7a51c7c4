package oracle.eclipse.tools.adf.dtrt.ui.editor;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.osgi.framework.FrameworkUtil;

/**
 * Page of a {@link CommonEditor}: a master-details {@link OutlineBlock} or, without one, the
 * content of {@link #createContent(IManagedForm, Composite)}.
 */
public abstract class EditorPage<C extends IOEPEExecutableContext> extends FormPage {
    private OutlineBlock<C> outlineBlock;

    protected EditorPage(CommonEditor<C> editor, String id, String title) {
        super(editor, id, title);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CommonEditor<C> getEditor() {
        return (CommonEditor<C>) super.getEditor();
    }

    public C getContext() {
        return getEditor().getContext();
    }

    protected abstract Image getPageImage();

    protected abstract void applyEditorHelpContext(Control control);

    /** Section of the dialog settings holding this page's layout. */
    protected abstract String getDialogSettingsSectionName();

    /** The master-details block of the page, or null to use createContent. */
    protected abstract OutlineBlock<C> createOutlineBlock();

    /** The page's content of the workbench Outline view, or null. */
    protected abstract OutlineView<C> createOutlineView(FormToolkit toolkit);

    /** Whether this page shows the selection (for example the objects of an undone command). */
    protected abstract boolean canHandleEditorSelection(ISelection selection, ICommand command);

    /** Validates the page's objects and passes the results to the editor's updateValidationMap. */
    protected void validateObjects(IProgressMonitor monitor) {
    }

    /** Builds the page body when there is no outline block. */
    protected Control createContent(IManagedForm managedForm, Composite parent) {
        return null;
    }

    @Override
    protected void createFormContent(IManagedForm managedForm) {
        ScrolledForm form = managedForm.getForm();
        form.setText(getTitle());
        form.setImage(getPageImage());
        managedForm.getToolkit().decorateFormHeading(form.getForm());
        outlineBlock = createOutlineBlock();
        if (outlineBlock != null) {
            outlineBlock.createContent(managedForm);
            outlineBlock.initialize(getDialogSettings());
        } else {
            GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(form.getBody());
            Control content = createContent(managedForm, form.getBody());
            if (content != null) {
                DTRTUIUtil.applyGrabAllGridData(content);
            }
        }
        applyEditorHelpContext(form);
    }

    private IDialogSettings getDialogSettings() {
        IDialogSettings settings = PlatformUI.getDialogSettingsProvider(FrameworkUtil.getBundle(EditorPage.class))
            .getDialogSettings();
        IDialogSettings section = settings.getSection(getDialogSettingsSectionName());
        return section != null ? section : settings.addNewSection(getDialogSettingsSectionName());
    }

    protected ScrolledForm getForm() {
        return getManagedForm().getForm();
    }

    /** The selection of the page's outline. */
    public ISelection getSelection() {
        return outlineBlock != null && outlineBlock.getOutline() != null ? outlineBlock.getOutline().getViewer()
            .getSelection() : StructuredSelection.EMPTY;
    }

    /** Selects the objects (an ISelection or one object) in the outline. */
    @Override
    public boolean selectReveal(Object object) {
        if (outlineBlock == null || outlineBlock.getOutline() == null) {
            return false;
        }
        ISelection selection = object instanceof ISelection ? (ISelection) object : new StructuredSelection(object);
        outlineBlock.getOutline().getViewer().setSelection(selection, true);
        return !outlineBlock.getOutline().getViewer().getSelection().isEmpty();
    }

    @Override
    public void setFocus() {
        super.setFocus();
        if (getPartControl() != null) {
            adjustInitialFocus();
        }
    }

    /** Called when the page gets the focus. */
    protected void adjustInitialFocus() {
    }

    /** Pushes the model into the page: outline and details, then {@link #doRefresh()}. */
    public void refresh() {
        if (outlineBlock != null) {
            outlineBlock.refresh();
        }
        doRefresh();
    }

    protected void doRefresh() {
    }

    /** Called after each command of the context, once the pages are refreshed. */
    protected void handleCommand(ICommand command) {
        if (outlineBlock != null) {
            outlineBlock.handleCommand(command);
        }
    }

    /** Shows the message in the status line; null clears it. */
    public void setStatusLineMessage(String message, boolean update) {
        getEditorSite().getActionBars().getStatusLineManager().setMessage(message);
        if (update) {
            getEditorSite().getActionBars().getStatusLineManager().update(false);
        }
    }

    @Override
    public void dispose() {
        if (outlineBlock != null) {
            outlineBlock.dispose();
            outlineBlock = null;
        }
        super.dispose();
    }
}
