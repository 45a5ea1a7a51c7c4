package oracle.eclipse.tools.adf.dtrt.ui.editor;

import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Master-details block of an editor page: the outline tree is the master, and the details page of
 * the selected object comes from {@link #getPageKey(Object)} and {@link #getPage(PageKey)}.
 */
public abstract class OutlineBlock<C extends IOEPEExecutableContext> extends MasterDetailsBlock implements
    IDetailsPageProvider {

    /**
     * Key of a kind of details page; equal keys share one page.
     */
    public static class PageKey {
        private final Object key;

        public PageKey(Object key) {
            this.key = key;
        }

        public Object getKey() {
            return key;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof PageKey && Objects.equals(key, ((PageKey) obj).key);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(key);
        }
    }

    private static final String WEIGHTS_KEY = "weights"; //$NON-NLS-1$

    private final EditorPage<C> editorPage;
    private BaseOutline<C> outline;

    protected OutlineBlock(EditorPage<C> editorPage) {
        this.editorPage = editorPage;
    }

    protected EditorPage<C> getEditorPage() {
        return editorPage;
    }

    public BaseOutline<C> getOutline() {
        return outline;
    }

    protected abstract BaseOutline<C> createOutline(EditorPage<C> editorPage);

    /** The key of the details page showing the object, or null for none. */
    @Override
    public abstract PageKey getPageKey(Object object);

    /** A new details page for the key, or null. */
    protected abstract IDetailsPage getPage(PageKey pageKey);

    @Override
    public IDetailsPage getPage(Object key) {
        return key instanceof PageKey ? getPage((PageKey) key) : null;
    }

    @Override
    protected void createMasterPart(IManagedForm managedForm, Composite parent) {
        Section section = BaseDetailPage.createSection(managedForm, managedForm.getToolkit(), parent,
            editorPage.getTitle(), false, Section.EXPANDED);
        outline = createOutline(editorPage);
        section.setClient(outline.createControl(managedForm.getToolkit(), section));
        SectionPart part = new SectionPart(section);
        managedForm.addPart(part);
        TreeViewer viewer = outline.getViewer();
        viewer.addSelectionChangedListener(e -> {
            managedForm.fireSelectionChanged(part, e.getSelection());
            editorPage.getEditor().selectionChanged(e);
        });
    }

    @Override
    protected void registerPages(DetailsPart detailsPart) {
        detailsPart.setPageProvider(this);
    }

    @Override
    protected void createToolBarActions(IManagedForm managedForm) {
        IToolBarManager toolBarManager = managedForm.getForm().getToolBarManager();
        doUpdateToolBarActions(toolBarManager);
        toolBarManager.update(true);
    }

    /** Fills the form toolbar. */
    protected void doUpdateToolBarActions(IToolBarManager toolBarManager) {
    }

    /** Adds the action opening the editor's file in the text editor. */
    protected void addOpenEditorFileAsTextEditor(IToolBarManager toolBarManager) {
        Action action = new Action() {
            @Override
            public void run() {
                IFile file = DTRTUIUtil.getFile(editorPage.getEditor());
                if (file != null) {
                    try {
                        // matched by id too: the input alone would find this editor again
                        editorPage.getEditorSite().getPage().openEditor(new FileEditorInput(file),
                            "org.eclipse.ui.DefaultTextEditor", true, IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID); //$NON-NLS-1$
                    } catch (PartInitException e) {
                        DTRTUIUtil.handleError(editorPage.getEditorSite().getShell(), e);
                    }
                }
            }
        };
        action.setToolTipText(Messages.openAsText);
        action.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
            ISharedImages.IMG_OBJ_FILE));
        toolBarManager.add(action);
    }

    /**
     * Called once the block is created: selects the root, so its details show at once, and restores
     * the sash weights from the settings, where they are stored again when the block goes.
     */
    void initialize(IDialogSettings settings) {
        if (outline.getViewer().getTree().getItemCount() > 0) {
            outline.getViewer().setSelection(new StructuredSelection(outline.getViewer().getTree().getItem(0).getData()));
        }
        String[] weights = settings.getArray(WEIGHTS_KEY);
        if (weights != null && weights.length == 2) {
            try {
                sashForm.setWeights(Integer.parseInt(weights[0]), Integer.parseInt(weights[1]));
            } catch (IllegalArgumentException e) {
                // unusable settings keep the default weights
            }
        }
        sashForm.addDisposeListener(e -> {
            int[] w = sashForm.getWeights();
            settings.put(WEIGHTS_KEY, new String[] { String.valueOf(w[0]), String.valueOf(w[1]) });
        });
    }

    /** Refreshes the outline, then the details page. */
    void refresh() {
        if (outline != null) {
            outline.refresh();
            detailsPart.refresh();
        }
    }

    void handleCommand(ICommand command) {
        if (detailsPart != null && detailsPart.getCurrentPage() instanceof ObjectDetailsSectionPage) {
            ((ObjectDetailsSectionPage<?>) detailsPart.getCurrentPage()).handleCommand(command);
        }
    }

    void dispose() {
        if (outline != null) {
            outline.dispose();
        }
    }
}
