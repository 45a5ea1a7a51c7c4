/*
 * Hosts a multi-page form editor for a REST service file, backed by an IRESTServiceContext that
 * the base editor sets up from that file. The pages are a client page, an API page, a data types
 * page and, when the context has creatable profiles, an artifact profiles page. Two lazily built
 * actions open wizards: one picks an artifact generator, the other an importer. Each selection
 * page either hands over to the chosen item's own wizard or wraps the item in a default wizard
 * that calls the context on Finish. Both wizard flows first deal with unsaved changes, and Save As
 * rebinds context, input and part name to the chosen file.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.ui.editor.CommonEditor;
import oracle.eclipse.tools.adf.dtrt.ui.editor.EditorPage;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.wizard.TypedDescribableSelectionWizardPage;
import oracle.eclipse.tools.adf.dtrt.util.DTRTBundleIcon;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.profile.IDEProfileUtil;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.ide.ui.rest.Activator;
import oracle.eclipse.tools.ide.ui.rest.IThrowableRunnableWithProgress;
import oracle.eclipse.tools.ide.ui.rest.artifactgenerator.IUIArtifactGenerator;
import oracle.eclipse.tools.ide.ui.rest.editor.contenttypehandler.ContentTypeHandlerUtil;
import oracle.eclipse.tools.ide.ui.rest.restimporter.IUIRESTImporter;
import oracle.eclipse.tools.internal.ide.rest.ArtifactGeneratorManager;
import oracle.eclipse.tools.internal.ide.rest.RESTImporterManager;
import oracle.eclipse.tools.rest.client.ClientObject;
import oracle.eclipse.tools.util.OEPEUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

public final class RESTServiceEditor extends CommonEditor<IRESTServiceContext> {
    public static final String ID =
    		"oracle.eclipse.tools.rest.ide.editor.RESTService";
    public static final String REST_API_PAGE_ID =
    	    "RESTAPI";
    public static final String NAME = Messages.restServiceEditor;

    /**
     * Shared by every editor instance; handed to DTRTUIUtil together with the workbench page when
     * the dirty editors and their contexts are collected.
     */
    private static final DTRTUIUtil.EditorContextProvider EDITOR_CONTEXT_PROVIDER =
    	new DTRTUIUtil.EditorContextProvider();

    /**
     * Built on first request by getGenerateArtifactAction and cached; dispose clears it, so a
     * later request builds a new one.
     */
    private IAction artifactGenerationAction;
    private IAction importRESTDataAction;

    /**
     * Lists the generators passed to the constructor and builds a follow-up wizard for the one
     * selected; the messages for an empty list and for failures show on this page.
     */
    private class ArtifactGenerationSelectionWizardPage
    	extends TypedDescribableSelectionWizardPage {

	    public ArtifactGenerationSelectionWizardPage(
	    	Collection<? extends IRESTServiceContext.IArtifactGenerator> artifactGenerators) {

	        super("ArtifactGenerationSelectionWizardPage", //$NON-NLS-1$
    		  artifactGenerators, Messages.selectAnArtifactGenerator);

	        setNoTypeDescribablesMessage(Messages.noArtifactGeneratorsMessage);
	    }

	    /**
	     * Clears any error left by an earlier selection before the base class handles the new one,
	     * because createWizard may set a fresh error.
	     */
	    protected void handleSelection() {
	        setErrorMessage(null);
	        super.handleSelection();
	    }

	    /**
	     * For a generator with its own UI, generateArtifact runs at once, at selection time. Only
	     * when the returned status allows the operation does the generator get this page's shell
	     * and its wizard is returned. A refusing status shows its leaf message, and an exception
	     * shows its localized message; both cases return null. Any other generator is wrapped in a
	     * default wizard that calls generateArtifact only when Finish is pressed and reports
	     * success from that status.
	     */
	    protected IWizard createWizard(
            final ITypedDescribable typedDescribable) {

	        IRESTServiceContext.IArtifactGenerator artifactGenerator =
	        	(IRESTServiceContext.IArtifactGenerator) typedDescribable;

	        if (artifactGenerator instanceof IUIArtifactGenerator) {
	            try {
	                IStatus status =
	                	getContext().generateArtifact(
	                	artifactGenerator);

	                if (DTRTUtil.canPerformOperation(status)) {
	                    IUIArtifactGenerator uiArtifactGenerator =
	                    	(IUIArtifactGenerator) artifactGenerator;

	                    uiArtifactGenerator.setShell(getShell());

	                    return uiArtifactGenerator.getWizard();
	                } else {
	                    status = DTRTUtil.getLeafStatus(status);

	                    setErrorMessage(status.getMessage());
	                }
	            } catch(Exception ex) {
	                setErrorMessage(ex.getLocalizedMessage());
	            }

	            return null;
	        }

	        return new DefaultTypeDescriptorWizard(
	            artifactGenerator) {

	            protected boolean performFinish(
	            	ITypedDescribable typedDescribable) throws Exception {

	                IStatus status =
	                	getContext().generateArtifact(
	                    artifactGenerator);

	                return DTRTUtil.canPerformOperation(status);
	            }
	        };
	    }
    }

    /**
     * Adds a single selection page listing every generator from ArtifactGeneratorManager. Previous
     * and Next are forced to show even with one page, letting the user step into the nested
     * wizard.
     */
    private class ArtifactGenerationWizard extends Wizard {
	    private ArtifactGenerationSelectionWizardPage page;

	    public ArtifactGenerationWizard() {
	        setWindowTitle(Messages.artifactGeneration);
	        setForcePreviousAndNextButtons(true);
	    }

	    public void addPages() {
	        page = new ArtifactGenerationSelectionWizardPage(
	        	ArtifactGeneratorManager.INSTANCE.getArtifactGenerators());

	        addPage(page);
	    }

	    /**
	     * Finish on the selection page is forwarded to the selected node's wizard, which first
	     * receives this dialog's container and finishes only if it reports canFinish. From any
	     * other page nothing is forwarded. The method returns false in every case, and under JFace
	     * that means the dialog does not close itself from here.
	     */
	    public boolean performFinish() {
	        if (getContainer().getCurrentPage() == page) {
	            IWizard wizard = page.getSelectedNode().getWizard();

	            if (wizard.canFinish()) {
	                wizard.setContainer(getContainer());
	                wizard.performFinish();
	            }
	        }

	        return false;
	    }
	}
    
    /**
     * Counterpart of the generator page for importers; it keeps the set of import types and passes
     * it to every importRESTDefinition call, both at selection time and on Finish.
     */
    private class RESTImporterSelectionWizardPage
    extends TypedDescribableSelectionWizardPage {
    	
    	private Set<String> importTypes;
    	
	    public RESTImporterSelectionWizardPage(
		    Collection<? extends IRESTServiceContext.IRESTImporter> restImporters, Set<String> importTypes) {

	        super("RESTImporterSelectionWizardPage", //$NON-NLS-1$
		  restImporters, Messages.RESTServiceEditor_restImportWizardPage_description);

	        setNoTypeDescribablesMessage(Messages.RESTServiceEditor_restImportWizard_noImporterFound);
	        this.importTypes = importTypes;
	    }

	    protected void handleSelection() {
	        setErrorMessage(null);
	        super.handleSelection();
	    }

	    /**
	     * Same decision as for generators. A UI importer gets importRESTDefinition run at
	     * selection, and its own wizard is returned only on an allowing status; otherwise null is
	     * returned with the leaf or exception message shown. Other importers get a default wizard
	     * that imports on Finish.
	     */
	    protected IWizard createWizard(
        final ITypedDescribable typedDescribable) {

	        IRESTServiceContext.IRESTImporter restImporter =
		      (IRESTServiceContext.IRESTImporter) typedDescribable;

	        if (restImporter instanceof IUIRESTImporter) {
	            try {
	                IStatus status = getContext().importRESTDefinition(
	  	                	restImporter, this.importTypes);

	                if (DTRTUtil.canPerformOperation(status)) {
	                    IUIRESTImporter uiRestImporter =
	                    	(IUIRESTImporter) restImporter;

	                    uiRestImporter.setShell(getShell());

	                    return uiRestImporter.getWizard();
	                } else {
	                    status = DTRTUtil.getLeafStatus(status);

	                    setErrorMessage(status.getMessage());
	                }
	            } catch(Exception ex) {
	                setErrorMessage(ex.getLocalizedMessage());
	            }

	            return null;
	        }

	        return new DefaultTypeDescriptorWizard(
	            restImporter) {

	            protected boolean performFinish(
	            	ITypedDescribable typedDescribable) throws Exception {

	                IStatus status = getContext().importRESTDefinition(
	                    restImporter, RESTImporterSelectionWizardPage.this.importTypes);

	                return DTRTUtil.canPerformOperation(status);
	            }
	        };
	    }
}

/**
 * Offers only the importers that RESTImporterManager returns for the given import types, and asks
 * the dialog for a progress monitor.
 */
private class RESTImportWizard extends Wizard {
    private RESTImporterSelectionWizardPage page;
    private Set<String> importTypes;
    
    public RESTImportWizard(Set<String> importTypes) {
       this.importTypes = importTypes;
       setWindowTitle(Messages.RESTServiceEditor_restImportWizard_title);
       setForcePreviousAndNextButtons(true);
       setNeedsProgressMonitor(true);
    }

    public void addPages() {
        page = new RESTImporterSelectionWizardPage(
        	RESTImporterManager.INSTANCE.getRESTImporters(this.importTypes), this.importTypes);

        addPage(page);
    }

    /**
     * Forwards Finish exactly as ArtifactGenerationWizard.performFinish does, and likewise always
     * returns false.
     */
    public boolean performFinish() {
        if (getContainer().getCurrentPage() == page) {
            IWizard wizard = page.getSelectedNode().getWizard();

            if (wizard.canFinish()) {
                wizard.setContainer(getContainer());
                wizard.performFinish();
            }
        }

        return false;
    }
}

    /**
     * Drops the cached actions before the base dispose; a later call to either getter would create
     * a fresh action.
     */
    public void dispose() {
    	artifactGenerationAction = null;
    	importRESTDataAction = null;

        super.dispose();
    }

    protected Map<? extends IEditorPart, ? extends IOEPEContext>
    	getDirtyEditorContextMap() {

        return DTRTUIUtil.getDirtyEditorContextMap(
        	getSite().getPage(), EDITOR_CONTEXT_PROVIDER);
    }

    protected IPreferenceStore getPreferenceStore() {
        return Activator.getDefault().getPreferenceStore();
    }

    protected String getEditorId() {
        return ID;
    }

    /**
     * Falls back to the editor's display name when DTRTUIUtil finds no file for this editor.
     */
    protected String getNavigationLocationName() {
        IFile file = DTRTUIUtil.getFile(this);

        return file != null ? file.getName() : RESTServiceEditor.NAME;
    }

    /**
     * Hands the context interface to the base class's initByFile overload.
     */
    protected IRESTServiceContext init()
    	throws EditorNotInitializedCorrectlyException {

        return initByFile(IRESTServiceContext.class);
    }

    /**
     * Initialization needs only the file and monitor; the assembly project is not used, and
     * whatever context.initialize returns becomes the result.
     */
    protected IRESTServiceContext initByFile(
        IRESTServiceContext context, IProject assemblyProject,
        IFile file, IProgressMonitor monitor)
        throws InterruptedException, CoreException {

        return context.initialize(file, monitor);
    }

    /**
     * Pages are added in this order: the client page with all content type handlers from
     * ContentTypeHandlerUtil, the REST API page, then the data types page. The artifact profiles
     * page is appended only when IDEProfileUtil reports at least one creatable profile for this
     * context.
     */
    protected void addEditorPages(
    	List<EditorPage<IRESTServiceContext>> editorPages) {

        RESTClientPage clientPage = new RESTClientPage(this);

        clientPage.addContentTypeHandlers(
            ContentTypeHandlerUtil.getContentTypeHandlers());

        editorPages.add(clientPage);
        
        editorPages.add(new RESTAPIPage(this));
        editorPages.add(new DataTypesPage(this));

        if (IDEProfileUtil.getCreatableProfiles(
            getContext(), null).size() > 0) {

            editorPages.add(new ArtifactProfilesPage(this));
        }
    }

    /**
     * Every command is checked with validateEdit on the editor's file; the context and command
     * arguments are not inspected.
     */
    public boolean handlePreCommandOperation(
        IOEPEExecutableContext context, ICommand command) {

        return validateEdit(DTRTUIUtil.getFile(this));
    }

    public boolean isSaveAsAllowed() {
        return true;
    }

    /**
     * The context decides whether a save must go through Save As.
     */
    protected boolean shouldPerformSaveAs() {
        return getContext().shouldPerformSaveAs();
    }

    public void doSaveAs() {
        Shell shell = getEditorSite().getShell();

        SaveAsDialog dialog = new SaveAsDialog(shell) {
            protected boolean validate(
            	IPath fullPath, String resourceName) {

                // An incomplete entry is invalid but not yet an error, so the message line is
                // cleared instead of showing one.
                if ((fullPath == null || DTRTUtil.isEmpty(resourceName))) {
                    setErrorMessage(null);

                    return false;
                }

                final IFile file =
                	ResourcesPlugin.getWorkspace().getRoot().getFile(
                	fullPath.append(resourceName));

                // Picking the file that is already being edited is rejected with no message.
                if (file.equals(getContext().getFile())) {
                    setErrorMessage(null);

                    return false;
                }

                // A file the context does not accept is rejected with the invalidContainer message
                // bound to the file's project.
                if (!getContext().isValidFile(file)) {
                    setMessage(
                        NLS.bind(
                        Messages.invalidContainer, file.getProject()));

                    return false;
                }

                return true;
            }
        };

        dialog.setTitle(Messages.saveAsTitle);
        dialog.setBlockOnOpen(true);
        dialog.setOriginalFile(getContext().getFile());

        if (dialog.open() == Window.OK) {
            IPath path = dialog.getResult();

            assert path != null;

            final IFile file =
            	ResourcesPlugin.getWorkspace().getRoot().getFile(path);

            // The context is pointed at the new file first, then the editor input is swapped and
            // saved. Only after the save are the part name, the input-change event and the
            // selection refreshed.
            DTRTUIUtil.runWithProgressMonitorDialog(
                shell, false, false, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor)
                        throws InvocationTargetException,
                               InterruptedException {

                        getContext().setFile(file);

                        setInput(new FileEditorInput(file));

                        doSave(monitor);

                        setPartName(file.getName());

                        firePropertyChange(IEditorPart.PROP_INPUT);

                        selectionChanged(
                            new SelectionChangedEvent(
                                RESTServiceEditor.this, getSelection()));
                    }
                });
        }
    }

    /**
     * Takes a REST model object, which the context turns into a client object, or takes a client
     * object directly; anything else, including null, clears the status line.
     */
    void updateStatusLine(Object object) {
        ClientObject clientObject = null;

        if (object instanceof IRESTObject) {
            clientObject = getContext().createClientObject(
                (IRESTObject) object);
        } else if (object instanceof ClientObject) {
            clientObject = (ClientObject) object;
        }

        updateStatusLine(clientObject);
    }

    /**
     * Shows the full address computed by the client object, or clears the message when there is no
     * object or it yields no address.
     */
    private void updateStatusLine(ClientObject clientObject) {
        String address =
        	clientObject != null ? clientObject.computeFullAddress() : null;

        if (address != null) {
            getEditorPage().setStatusLineMessage(
                NLS.bind(Messages.addressIndicator, address),
                true);
        } else {
            getEditorPage().setStatusLineMessage(null, true);
        }
    }

    /**
     * Created once and cached until dispose; running it opens the artifact generation wizard.
     */
    IAction getGenerateArtifactAction() {
        if (artifactGenerationAction == null) {
            artifactGenerationAction = new Action() {
                public void run() {
                    runArtifactGenerationWizard();
                }
            };

            artifactGenerationAction.setToolTipText(
                Messages.artifactGeneration);

            artifactGenerationAction.setImageDescriptor(
                DTRTUIUtil.getImageDescriptor(
                    RESTBundleIcon.ACTION_ARTIFACT_GENERATION));
        }

        return artifactGenerationAction;
    }

    /**
     * Goes ahead only when the editor validates and has no unsaved changes, or the user agrees to
     * save them. open returns after the wizard closes.
     */
    void runArtifactGenerationWizard() {
        if (!handleValidationStatus() || !handleDirty()) {
            return;
        }

        Shell shell = getEditorSite().getShell();
        ArtifactGenerationWizard artifactGenerationWizard =
        	new ArtifactGenerationWizard();

        WizardDialog artifactGenerationWizardDialog =
        	new WizardDialog(shell, artifactGenerationWizard);

        artifactGenerationWizardDialog.create();
        artifactGenerationWizardDialog.open();

        // Changes left in the context once the wizard has closed are saved without asking, under a
        // progress dialog.
        if (getContext().needsSaving()) {
        	IThrowableRunnableWithProgress runnable = getContext()::save;
        	
            DTRTUIUtil.runWithProgressMonitorDialog(
                 shell, false, false, runnable);
        }
    }

    /**
     * Shows an error dialog and returns false when the editor's validation status does not allow
     * an operation.
     */
    private boolean handleValidationStatus() {
        if (!OEPEUtil.canPerformOperation(getValidationStatus())) {
            MessageDialog.openError(
                getEditorSite().getShell(), Messages.objectValidationTitle,
                Messages.objectValidationMessage);

            return false;
        }

        return true;
    }

    /**
     * Returns true at once for a clean editor. For a dirty one the user must confirm a save. On OK
     * the context is saved in a progress dialog and the result of that run is returned; on Cancel
     * nothing is saved and false is returned.
     */
    private boolean handleDirty() {
        if (!isDirty()) {
            return true;
        }

        Shell shell = getEditorSite().getShell();

        if (MessageDialog.openConfirm(
            shell, Messages.saveEditorTitle,
            Messages.saveEditorMessage)) {

            IThrowableRunnableWithProgress runnable = getContext()::save;
            
            return DTRTUIUtil.runWithProgressMonitorDialog(
                shell, false, false, runnable);
        }

        return false;
    }


	/**
	 * Created once and cached until dispose; running it opens the import wizard.
	 */
	IAction getImportRESTDataAction() {
        if (importRESTDataAction == null) {
            importRESTDataAction = new Action() {
                public void run() {
                    runImportRESTDataWizard();
                }
            };

            importRESTDataAction.setToolTipText(Messages.importDataTypes);

            importRESTDataAction.setImageDescriptor(
                DTRTUIUtil.getImageDescriptor(DTRTBundleIcon.ACTION_IMPORT));
        }

        return importRESTDataAction;
    }
	
    void runImportRESTDataWizard() {
        // Only unsaved changes are checked here, not the validation status as in the artifact
        // flow.
        if (!handleDirty()) {
            return;
        }

        Shell shell = getEditorSite().getShell();
        
        Set<String> supportedImportTypes = new HashSet<String>();
        
        // The import type follows the active page: "restAPI" when the REST API page is showing,
        // "dataType" for every other page, so the importers offered depend on where the action was
        // run.
        if (getActivePageInstance() instanceof RESTAPIPage) {
        	supportedImportTypes.add("restAPI");
        } else {
        	supportedImportTypes.add("dataType");
        }

        RESTImportWizard importRESTDataWizard =
        	new RESTImportWizard(supportedImportTypes);

        WizardDialog importRESTDataWizardDialog =
        	new WizardDialog(shell, importRESTDataWizard);

        importRESTDataWizardDialog.setPageSize(200, 300);
        importRESTDataWizardDialog.create();
        importRESTDataWizardDialog.open();
    }
}
