/*
 * Runs a multi-page form editor around one executable context loaded from the file of the editor
 * input. init gets the context from the subclass, which may use initByFile, and listens to it. It
 * also acts as the site's selection provider and binds the workbench Undo and Redo to the
 * context's command stack. addPages adds the subclass's pages, validates them and reopens the last
 * page id stored in the preference store. Each command from the context passes through
 * handleCommand, which revalidates, refreshes the pages and outline, and shows undone or redone
 * objects. Outside changes to the file are handled later on the UI thread by reload.
 */
package oracle.eclipse.tools.adf.dtrt.ui.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.context.IContextListener;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.context.IUIObjectEditor;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTApplicationUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.common.ui.wizards.ContainerContentProvider;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Multi-page form editor of one context, created for the file of the editor input. Commands of the
 * context reach the pages (refresh, validation, selection after undo/redo); the workbench Undo and
 * Redo run the context's command stack.
 */
public abstract class CommonEditor<C extends IOEPEExecutableContext> extends FormEditor implements ISelectionProvider,
    ISelectionChangedListener, IContextListener, IUIObjectEditor.IObjectEditorClient {

    /**
     * The editor input cannot be edited: no workspace file, no context for it, or a failed load.
     */
    public static class EditorNotInitializedCorrectlyException extends Exception {
        private static final long serialVersionUID = 1L;

        public EditorNotInitializedCorrectlyException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Asks for the folder and the name of a workspace file; {@link #validate(IPath, String)} decides
     * whether OK is enabled.
     */
    protected static class SaveAsDialog extends TitleAreaDialog {
        private String title;
        private IFile originalFile;
        private IPath containerFullPath;
        private Text nameText;
        private IPath result;

        public SaveAsDialog(Shell parentShell) {
            super(parentShell);
            // RESIZE lets the user enlarge the dialog and, with it, the folder tree.
            setShellStyle(getShellStyle() | SWT.RESIZE);
        }

        @Override
        public void setTitle(String title) {
            // Remembered, since the title area does not exist before the dialog is created.
            this.title = title;
            super.setTitle(title);
        }

        public void setOriginalFile(IFile originalFile) {
            this.originalFile = originalFile;
        }

        public IPath getResult() {
            return result;
        }

        @Override
        public void create() {
            super.create();
            // The remembered title is applied now that the title area exists; with a null title
            // the shell text becomes empty.
            super.setTitle(title);
            getShell().setText(title != null ? title : ""); //$NON-NLS-1$
            // This is the first update that finds the OK button, since update calls made while the
            // dialog area is built return early; it sets OK's starting state.
            update();
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            Composite composite = new Composite(area, SWT.NONE);
            composite.setLayout(new GridLayout(2, false));
            composite.setLayoutData(new GridData(GridData.FILL_BOTH));
            TreeViewer containerViewer = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER);
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
            gridData.heightHint = 250;
            containerViewer.getControl().setLayoutData(gridData);
            containerViewer.setContentProvider(new ContainerContentProvider());
            containerViewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
            containerViewer.setComparator(new ViewerComparator());
            containerViewer.setInput(ResourcesPlugin.getWorkspace());
            containerViewer.addSelectionChangedListener(e -> {
                Object container = DTRTUIUtil.getFirstElement(e.getSelection());
                // An empty selection, or one that is not a container, clears the folder, so the
                // default validate disables OK.
                containerFullPath = container instanceof IContainer ? ((IContainer) container).getFullPath() : null;
                update();
            });
            new Label(composite, SWT.NONE).setText(Messages.fileName);
            nameText = new Text(composite, SWT.BORDER);
            nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            if (originalFile != null) {
                nameText.setText(originalFile.getName());
                // Preselecting the original file's folder fires the listener above, which records
                // containerFullPath; its update call does nothing yet because OK does not exist
                // until create.
                containerViewer.setSelection(new StructuredSelection(originalFile.getParent()), true);
            }
            nameText.addModifyListener(e -> update());
            return area;
        }

        private void update() {
            // Skips calls made before both the name field and the button bar are built, such as
            // listener calls during createDialogArea.
            if (nameText != null && getButton(IDialogConstants.OK_ID) != null) {
                // The prompt is reset before validate runs, so an overriding validate can still
                // set its own error message for this check.
                setErrorMessage(null);
                setMessage(Messages.saveAsMessage);
                getButton(IDialogConstants.OK_ID).setEnabled(validate(containerFullPath, nameText.getText().trim()));
            }
        }

        /**
         * Called on every change of the folder or the name; false disables OK. The folder may be
         * null and the name empty.
         */
        protected boolean validate(IPath containerFullPath, String resourceName) {
            // Default rule is a chosen folder and a non-empty trimmed name; for example, folder /p
            // with name "  " gives false.
            return containerFullPath != null && !resourceName.isEmpty();
        }

        @Override
        protected void okPressed() {
            // With the default validate, OK is enabled only when a folder is set; for example,
            // /p/src with " a.xml " gives /p/src/a.xml.
            IPath path = containerFullPath.append(nameText.getText().trim());
            // When the file exists the user is asked; answering no leaves the dialog open and
            // result unset.
            if (!ResourcesPlugin.getWorkspace().getRoot().getFile(path).exists() || MessageDialog.openQuestion(getShell(),
                Messages.overwriteTitle, NLS.bind(Messages.overwriteMessage, path))) {
                result = path;
                super.okPressed();
            }
        }
    }

    /**
     * The workbench Outline view's page: the outline view of the active editor page.
     */
    private class ContentOutlinePage extends Page implements IContentOutlinePage {
        /**
         * Listeners of the Outline view; a selection in any outline viewer is re-sent to them with
         * this page as the source.
         */
        private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<>();
        /**
         * One entry per editor page already shown; a null value records that the page has no
         * outline view, so createOutlineView is not called for it again.
         */
        private final Map<EditorPage<C>, OutlineView<C>> views = new HashMap<>();
        private FormToolkit toolkit;
        private PageBook pageBook;
        private Label emptyLabel;

        @Override
        public void createControl(Composite parent) {
            toolkit = new FormToolkit(parent.getDisplay());
            pageBook = new PageBook(parent, SWT.NONE);
            emptyLabel = new Label(pageBook, SWT.NONE);
            // showActivePage returns early while pageBook is null, so the first view is built here
            // once the controls exist.
            showActivePage();
        }

        void showActivePage() {
            EditorPage<C> page = getEditorPage();
            if (pageBook == null || pageBook.isDisposed() || page == null) {
                return;
            }
            OutlineView<C> view = views.get(page);
            // containsKey tells a page never seen apart from one already known to have no outline
            // view.
            if (view == null && !views.containsKey(page)) {
                view = page.createOutlineView(toolkit);
                views.put(page, view);
                if (view != null) {
                    view.createControl(pageBook);
                    view.getViewer().addSelectionChangedListener(e -> listeners.forEach(l -> l.selectionChanged(
                        new SelectionChangedEvent(this, e.getSelection()))));
                }
            }
            // Pages without an outline view show the empty label.
            pageBook.showPage(view != null ? view.getControl() : emptyLabel);
        }

        void refresh() {
            views.values().stream().filter(v -> v != null).forEach(OutlineView::refresh);
        }

        @Override
        public Control getControl() {
            return pageBook;
        }

        @Override
        public void setFocus() {
            pageBook.setFocus();
        }

        @Override
        public void addSelectionChangedListener(ISelectionChangedListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
            listeners.remove(listener);
        }

        @Override
        public ISelection getSelection() {
            OutlineView<C> view = views.get(getEditorPage());
            return view != null ? view.getViewer().getSelection() : StructuredSelection.EMPTY;
        }

        @Override
        public void setSelection(ISelection selection) {
            OutlineView<C> view = views.get(getEditorPage());
            if (view != null) {
                view.getViewer().setSelection(selection, true);
            }
        }

        @Override
        public void dispose() {
            views.values().stream().filter(v -> v != null).forEach(OutlineView::dispose);
            views.clear();
            if (toolkit != null) {
                toolkit.dispose();
            }
            // Clearing the field lets getAdapter build a new page the next time the Outline view
            // asks.
            if (outlinePage == this) {
                outlinePage = null;
            }
            super.dispose();
        }
    }

    /**
     * Appended to getEditorId() to form the preference key that holds the id of the last active
     * page.
     */
    private static final String ACTIVE_PAGE_KEY = ".activePage"; //$NON-NLS-1$

    private C context;
    private final List<EditorPage<C>> editorPages = new ArrayList<>();
    /**
     * Statuses gathered from the pages through updateValidationMap; cleared at the start of each
     * validate, so it holds only the latest run.
     */
    private final Map<IObject, IStatus> validationMap = new HashMap<>();
    /**
     * Objects added by clients through addObject and taken back by type in removeObject, oldest
     * first.
     */
    private final List<Object> clientObjects = new LinkedList<>();
    private final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<>();
    /**
     * Non-null only while handleCommand runs, so getHandledCommand lets code called from the
     * refreshes know which command caused them.
     */
    private ICommand handledCommand;
    private IAction undoAction;
    private IAction redoAction;
    /**
     * Created lazily by getAdapter and set back to null when that page is disposed.
     */
    private ContentOutlinePage outlinePage;

    public C getContext() {
        return context;
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        try {
            // A failure in the subclass's init becomes a PartInitException, so the workbench does
            // not open the editor.
            context = init();
        } catch (EditorNotInitializedCorrectlyException e) {
            throw new PartInitException(e.getMessage(), e);
        }
        // The listener is added only once context is set, because handleCommand and the
        // external-change callbacks use it.
        context.addListener(this);
        // The site's selection listeners get the active page's selection from this editor, and are
        // notified again on page switches.
        site.setSelectionProvider(this);
        setPartName(getNavigationLocationName());
        undoAction = new Action() {
            @Override
            public void run() {
                runCommandStack(true);
            }
        };
        redoAction = new Action() {
            @Override
            public void run() {
                runCommandStack(false);
            }
        };
        IHandlerService handlerService = site.getService(IHandlerService.class);
        handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_UNDO, new ActionHandler(undoAction));
        handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_REDO, new ActionHandler(redoAction));
        // Needs both actions created above; it sets their first labels and enabled state from the
        // context's command stack.
        updateUndoRedoActions();
    }

    /** Creates and initializes the context of the editor input. */
    protected abstract C init() throws EditorNotInitializedCorrectlyException;

    /**
     * Creates the context of the given type for the file of the editor input and initializes it
     * through {@link #initByFile(IOEPEExecutableContext, IProject, IFile, IProgressMonitor)}.
     */
    protected final C initByFile(Class<C> contextType) throws EditorNotInitializedCorrectlyException {
        IFile file = DTRTUIUtil.getFile(this);
        if (file == null) {
            // Thrown before any context exists, so there is nothing to dispose.
            throw new EditorNotInitializedCorrectlyException(Messages.noFileInput, null);
        }
        C newContext = contextType.cast(DTRTUtil.createContext(file, contextType));
        if (newContext == null) {
            throw new EditorNotInitializedCorrectlyException(NLS.bind(Messages.noContext, file.getFullPath()), null);
        }
        try {
            return initByFile(newContext, DTRTApplicationUtil.getAssemblyProject(file), file,
                getEditorSite().getActionBars().getStatusLineManager().getProgressMonitor());
        } catch (Exception e) {
            // Any failure while loading disposes the context created here, so it is not left open
            // without an editor.
            newContext.dispose();
            // When an exception has no localized message, toString supplies at least its class
            // name.
            throw new EditorNotInitializedCorrectlyException(e.getLocalizedMessage() != null ? e.getLocalizedMessage()
                : e.toString(), e);
        }
    }

    protected abstract C initByFile(C context, IProject assemblyProject, IFile file, IProgressMonitor monitor)
        throws InterruptedException, CoreException;

    protected abstract void addEditorPages(List<EditorPage<C>> editorPages);

    protected abstract String getEditorId();

    protected abstract IPreferenceStore getPreferenceStore();

    /** The part name, e.g. the file name. */
    protected abstract String getNavigationLocationName();

    /** The dirty editors of the workbench page with their contexts, checked for conflicts on save. */
    protected abstract Map<? extends IEditorPart, ? extends IOEPEContext> getDirtyEditorContextMap();

    @Override
    protected void addPages() {
        addEditorPages(editorPages);
        try {
            for (EditorPage<C> page : editorPages) {
                // addPage returns the index of the new page, which setPageImage needs.
                setPageImage(addPage(page), page.getPageImage());
            }
        } catch (PartInitException e) {
            // A page that fails stops the loop, so later pages are not added; the error is shown
            // and the editor keeps the pages added so far.
            DTRTUIUtil.handleError(getSite().getShell(), e);
        }
        // Runs only after every page exists, so each page can add its results to the validation
        // map.
        validate();
        String pageId = getPreferenceStore().getString(getEditorId() + ACTIVE_PAGE_KEY);
        // IPreferenceStore returns an empty string when no page id has been stored yet, so the
        // default first page stays.
        if (!pageId.isEmpty()) {
            setActivePage(pageId);
        }
    }

    @Override
    protected void pageChange(int newPageIndex) {
        super.pageChange(newPageIndex);
        EditorPage<C> page = getEditorPage();
        if (page != null) {
            // Stored on every switch, so the next editor with the same id opens on this page.
            getPreferenceStore().setValue(getEditorId() + ACTIVE_PAGE_KEY, page.getId());
            if (outlinePage != null) {
                outlinePage.showActivePage();
            }
            // getSelection follows the active page, so listeners are told about the new page's
            // selection.
            fireSelectionChanged(getSelection());
        }
    }

    /** The active page. */
    @SuppressWarnings("unchecked")
    public EditorPage<C> getEditorPage() {
        IFormPage page = getActivePageInstance();
        return page instanceof EditorPage ? (EditorPage<C>) page : null;
    }

    /** The page with this id, or null. */
    public EditorPage<?> getEditorPage(String pageId) {
        IFormPage page = findPage(pageId);
        return page instanceof EditorPage ? (EditorPage<?>) page : null;
    }

    @Override
    public boolean isDirty() {
        // False before init and after the context is disposed.
        return context != null && !context.isDisposed() && context.needsSaving();
    }

    /** True when Save must ask for a file (Save As). */
    protected boolean shouldPerformSaveAs() {
        return false;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        if (shouldPerformSaveAs()) {
            doSaveAs();
            return;
        }
        Shell shell = getSite().getShell();
        try {
            List<IOEPEContext> others = new ArrayList<>();
            getDirtyEditorContextMap().forEach((editor, editorContext) -> {
                // This editor's own entry and editors without a context are left out of the
                // conflict check.
                if (editor != this && editorContext != null) {
                    others.add(editorContext);
                }
            });
            // Saving returns early only when other dirty contexts exist, they share files with
            // this one, and the user declines the question.
            if (!others.isEmpty() && !context.getConflictingFiles(others, monitor).isEmpty()
                && !MessageDialog.openQuestion(shell, Messages.conflictTitle, Messages.conflictMessage)) {
                return;
            }
            context.save(monitor);
        } catch (InterruptedException e) {
            // A cancelled save is reported through the monitor, and no error dialog is shown.
            if (monitor != null) {
                monitor.setCanceled(true);
            }
        } catch (Exception e) {
            DTRTUIUtil.handleError(shell, e);
        }
        // Reached after success, failure or cancellation, but not when the conflict question is
        // declined.
        firePropertyChange(PROP_DIRTY);
    }

    /** Runs the workspace validateEdit for the file; false when it is read-only or the edit was refused. */
    protected boolean validateEdit(IFile file) {
        // A null file passes, for example when the input has no workspace file.
        return file == null || ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { file }, getSite().getShell()).isOK();
    }

    /** Validates the objects of all pages. */
    protected void validate() {
        // Cleared first so objects that became valid lose their old status; the pages refill the
        // map through updateValidationMap.
        validationMap.clear();
        for (EditorPage<C> page : editorPages) {
            page.validateObjects(null);
        }
    }

    /** Merges page validation results. */
    public void updateValidationMap(Map<IObject, IStatus> map) {
        if (map != null) {
            // Later results replace earlier ones for the same object; a null map is ignored.
            validationMap.putAll(map);
        }
    }

    @Override
    public IStatus getValidationStatus(IObject object) {
        IStatus status = validationMap.get(object);
        // Objects with no entry count as OK.
        return status != null ? status : Status.OK_STATUS;
    }

    /** The most severe validation status of all objects. */
    protected IStatus getValidationStatus() {
        IStatus worst = Status.OK_STATUS;
        for (IStatus status : validationMap.values()) {
            // Strictly greater, so among equally severe statuses the first one met is kept, and an
            // empty map gives OK_STATUS.
            if (status.getSeverity() > worst.getSeverity()) {
                worst = status;
            }
        }
        return worst;
    }

    /**
     * Shows the selection on the page that can handle it, the active page first.
     *
     * @return true if a page took it
     */
    public boolean showSelection(ISelection selection, ICommand command) {
        // Works on a copy, so the reordering leaves editorPages untouched.
        List<EditorPage<C>> pages = new ArrayList<>(editorPages);
        EditorPage<C> active = getEditorPage();
        // For example, pages [A, B, C] with B active are tried as [B, A, C]; if the active page is
        // not in the list, the order stays as it is.
        if (active != null && pages.remove(active)) {
            pages.add(0, active);
        }
        for (EditorPage<C> page : pages) {
            if (page.canHandleEditorSelection(selection, command)) {
                if (page != active) {
                    // The page is made active before selectReveal, so it is shown when its outline
                    // is selected.
                    setActivePage(page.getId());
                }
                page.selectReveal(selection);
                // The first page that accepts the selection wins, even if selectReveal then
                // selects nothing.
                return true;
            }
        }
        return false;
    }

    private void runCommandStack(boolean undo) {
        try {
            if (undo) {
                context.undo(null);
            } else {
                context.redo(null);
            }
        } catch (InterruptedException e) {
            // canceled
        } catch (Exception e) {
            DTRTUIUtil.handleError(getSite().getShell(), e);
            // After a failure the pages are refreshed, so they show whatever state the context was
            // left in.
            refreshPages();
        }
        // Runs after success, cancellation and failure alike.
        updateUndoRedoActions();
    }

    private void updateUndoRedoActions() {
        ICommand undo = context.getUndoCommand();
        ICommand redo = context.getRedoCommand();
        // With nothing to undo, the label is built with an empty string and the action is
        // disabled; redo works the same way.
        undoAction.setText(NLS.bind(Messages.undo, undo != null ? undo.getLabel() : "")); //$NON-NLS-1$
        undoAction.setEnabled(undo != null);
        redoAction.setText(NLS.bind(Messages.redo, redo != null ? redo.getLabel() : "")); //$NON-NLS-1$
        redoAction.setEnabled(redo != null);
    }

    private void refreshPages() {
        for (EditorPage<C> page : editorPages) {
            page.refresh();
        }
        if (outlinePage != null) {
            outlinePage.refresh();
        }
    }

    @Override
    public boolean handlePreCommandOperation(IOEPEExecutableContext context, ICommand command) {
        return true;
    }

    /**
     * After a command: revalidates, refreshes the pages, shows the objects of an undone or redone
     * command and lets the pages focus the changed control.
     */
    @Override
    public void handleCommand(IOEPEExecutableContext context, ICommand command) {
        // The finally block clears this even if a refresh or a page throws.
        handledCommand = command;
        try {
            validate();
            refreshPages();
            // Only undo and redo move the selection to the affected objects; a plain execution
            // keeps the current selection.
            if (command.getLastOperation() != ICommand.CommandOperation.EXECUTION) {
                showSelection(new StructuredSelection(command.getAffectedObjects()), command);
            }
            for (EditorPage<C> page : editorPages) {
                if (page.getPartControl() != null) { // a page not shown yet has no controls to update
                    page.handleCommand(command);
                }
            }
        } finally {
            handledCommand = null;
        }
        // These run after the finally block and are skipped if any step above throws.
        updateUndoRedoActions();
        firePropertyChange(PROP_DIRTY);
    }

    @Override
    public void handleSave(IOEPEExecutableContext context, IOEPEExecutableContext.ISaveSummary saveSummary) {
        firePropertyChange(PROP_DIRTY);
    }

    @Override
    public void handleReversibleExternalChange(IOEPEContext context) {
        // asyncExec runs the reload later on the UI thread, where it can show dialogs and update
        // widgets; reset true may discard unsaved changes.
        getSite().getShell().getDisplay().asyncExec(() -> reload(true));
    }

    @Override
    public void handleExternalChange(IOEPEContext context, Set<? extends IObject> invalidObjects) {
        // reset false only revalidates and refreshes; the context is not reset, and invalidObjects
        // is not used.
        getSite().getShell().getDisplay().asyncExec(() -> reload(false));
    }

    /**
     * Reloads the context after an outside change of its file (unsaved changes are discarded only
     * if the user agrees), then refreshes the pages.
     */
    private void reload(boolean reset) {
        // Skips a reload queued before the editor was closed.
        if (context == null || context.isDisposed()) {
            return;
        }
        // A clean editor is reset without asking; a dirty one is reset only if the user agrees,
        // and otherwise keeps its changes but is still refreshed.
        if (reset && (!isDirty() || MessageDialog.openQuestion(getSite().getShell(), Messages.fileChangedTitle,
            NLS.bind(Messages.fileChangedMessage, getPartName())))) {
            try {
                context.reset(null);
            } catch (Exception e) {
                DTRTUIUtil.handleError(getSite().getShell(), e);
            }
        }
        validate();
        refreshPages();
        updateUndoRedoActions();
        firePropertyChange(PROP_DIRTY);
    }

    @Override
    public void addObject(Object object) {
        clientObjects.add(object);
    }

    @Override
    public Object removeObject(Class<?> type) {
        // Removes and returns the oldest object of the type; for example, with two Strings added,
        // the first one comes back. Returns null when none matches.
        for (Iterator<Object> it = clientObjects.iterator(); it.hasNext();) {
            Object object = it.next();
            if (type.isInstance(object)) {
                it.remove();
                return object;
            }
        }
        return null;
    }

    @Override
    public ICommand getHandledCommand() {
        return handledCommand;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // Re-sent to this editor's listeners with the editor as the source.
        fireSelectionChanged(event.getSelection());
    }

    private void fireSelectionChanged(ISelection selection) {
        SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
        selectionListeners.forEach(l -> l.selectionChanged(event));
    }

    @Override
    public ISelection getSelection() {
        EditorPage<C> page = getEditorPage();
        return page != null ? page.getSelection() : StructuredSelection.EMPTY;
    }

    @Override
    public void setSelection(ISelection selection) {
        // No command is passed, so each page decides from the selection alone.
        showSelection(selection, null);
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.add(listener);
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.remove(listener);
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        // One outline page is shared for every request until it is disposed.
        if (adapter == IContentOutlinePage.class) {
            if (outlinePage == null) {
                outlinePage = new ContentOutlinePage();
            }
            return adapter.cast(outlinePage);
        }
        return super.getAdapter(adapter);
    }

    @Override
    public void dispose() {
        // The listener is removed before the context is disposed, so disposing the context
        // triggers no callbacks into this closed editor.
        super.dispose();
        editorPages.clear();
        clientObjects.clear();
        if (context != null) {
            context.removeListener(this);
            context.dispose();
        }
    }
}
