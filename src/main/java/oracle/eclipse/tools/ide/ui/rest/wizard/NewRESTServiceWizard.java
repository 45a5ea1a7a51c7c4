/*
 * Creates a REST service .xmi file. The constructor binds a per-class dialog-settings section and
 * the REST IDE resource bundle. init picks the starting folder from the workbench selection, or
 * else from the folder path saved in the settings. The anonymous file page checks the chosen file
 * and offers only mobile view projects for which a REST service context can be created.
 * performFinish builds that context, initializes it, saves it to the file under a progress
 * monitor, opens the editor, and stores the parent folder path for the next run.
 */
package oracle.eclipse.tools.ide.ui.rest.wizard;

import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTApplicationProjectType;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.DescribableResource;
import oracle.eclipse.tools.common.ui.wizards.ContainerContentProvider;
import oracle.eclipse.tools.common.ui.wizards.NewFileWizard;
import oracle.eclipse.tools.common.ui.wizards.NewFileWizardPage;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.ui.rest.Activator;
import oracle.eclipse.tools.impl.ide.rest.RESTIDEBundle;
import oracle.eclipse.tools.util.ProgressMonitorUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard to create a REST service file.
 */
public class NewRESTServiceWizard extends NewFileWizard{
    /**
     * Bundle of the REST IDE plug-in that supplies the window title and the page's title and
     * description strings.
     */
    private ResourceBundle resourceBundle;
    private static final String DIALOG_SETTING_CONTAINER_PATH = "containerPath";

    public NewRESTServiceWizard(){
        setNeedsProgressMonitor(true);
        resourceBundle = Platform.getResourceBundle( Platform.getBundle( RESTIDEBundle.ID ) );
        
        IDialogSettings wizardSettings = Activator.getDefault().getDialogSettings();
        // The section is keyed by this class's name, so saved values belong to this wizard; on
        // first use getSection returns null and the section is created.
        IDialogSettings section = wizardSettings.getSection(getClass().getName());
        if (section == null) {
            section = wizardSettings.addNewSection(getClass().getName());
        }
        
        setDialogSettings(section);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        super.init(workbench, selection);

        // Update the window title
        setWindowTitle(resourceBundle.getString("restServiceNewWizardName"));

        // Set initial resource selection for the container using either the selected element or the dialog settings
        Object element = DTRTUIUtil.getFirstElement(selection);

        // if the selected object is a file, use the parent container
        if (element instanceof IFile){
            element = ((IFile)element).getParent();
        }

        if (element instanceof IContainer){
            IContainer container = (IContainer)element;
            // The folder becomes the initial path only when a REST service context can be created
            // for it; otherwise no path is set and the saved path is not read either.
            if (DTRTUtil.createContext(container, IRESTServiceContext.class) != null){
                setInitialContainerFullPath(container.getFullPath());
            }
        }else{
            // Reached only when the element is neither a file nor a container, for example with an
            // empty selection, since a file has already been replaced by its parent.
            selectFromDialogSettings();
        }
    }

    protected void selectFromDialogSettings() {
        // This is the value that updateDialogSettings writes after a successful finish; a saved
        // path that no longer exists in the workspace is ignored.
        String containerPath = getDialogSettings().get(getDialogSettingsKey());
        if (containerPath != null) {
            IResource container = 
                ResourcesPlugin.getWorkspace().getRoot().findMember(containerPath);
            if (container != null) {
                setInitialContainerFullPath(container.getFullPath());
            }
        }
    }
    /**
     * Builds the page that picks the folder and file name, with its own validation, default name,
     * "xmi" extension and filtered project tree.
     */
    protected NewFileWizardPage createFilePage(){
        NewFileWizardPage mobilePage =
            new NewFileWizardPage("FilePage", getSelection()) {
                   
           
                @Override
                protected boolean validateFile(IFile file) {
                    // The extension is checked before the context, so a wrong extension reports
                    // the expected extension and not the project error.
                    if (!hasValidExtension(file)){
                        setErrorMessage(NLS.bind(Messages.invalidExtension, getDefaultFileExtension()));
                        return false;
                    }
                    
                    // A null context means the file's project cannot hold a REST service, and the
                    // message names that project.
                    if (DTRTUtil.createContext(file, IRESTServiceContext.class) == null){
                        setErrorMessage(NLS.bind(Messages.unsupportedProject, DescribableResource.toString(file.getProject())));
                        return false;
                    }
                    return true;
                }
    
                @Override
                protected String getDefaultFileName() {
                    // The default name is the restServiceFileName pattern with 1 bound to its
                    // first argument.
                    return NLS.bind(Messages.restServiceFileName, Integer.valueOf(1));
                }
                @Override
                protected String getDefaultFileExtension() {
                    return "xmi";
                }
                @Override
                protected ITreeContentProvider createContainerContentProvider() {
                    return new ContainerContentProvider() {

                        @Override
                        protected boolean isValidProject(IProject project) {
                            // A project is listed only when both checks pass: it yields a REST
                            // service context, and its application type is both mobile and view.
                            if (isValidMafProject(project) && isViewProject(project)) {
                                return true;
                            }

                            return false;
                        }
                    };
                }
                // Returns whether specified project is a valid MAF project.
                final boolean isValidMafProject( IProject project )
                {
                    IRESTServiceContext mafContext = 
                        (IRESTServiceContext)DTRTUtil.createContext(project, IRESTServiceContext.class);

                    if( mafContext != null )
                    {
                        return true;
                    }

                    return false;
                }

                final boolean isViewProject( IProject project )
                {
                    DTRTApplicationProjectType appType = 
                        DTRTApplicationProjectType.getApplicationProjectType( project );

                    if( appType != null )
                    {
                        // A project with no application project type is rejected.
                        return appType.isMobileApplicationProject() && appType.isViewProject();
                    }

                    return false;
                }
                
                @Override
                public void createControl(Composite parent) {
                    super.createControl(parent);
                    selectFirstProject();
                }


                // Preselects the only project offered when no container is set yet.
                private void selectFirstProject() {
                    // Applies only when no folder is set yet. If the provider returns exactly one
                    // top-level element and it is a project, that project becomes the initial
                    // folder; with zero or several elements nothing is chosen.
                    if (_provider != null) {
                        if (getContainerFullPath() == null) {
                                
                            Object rootLevelResourecs [] = 
                                _provider.getElements(ResourcesPlugin.getWorkspace());

                            if (rootLevelResourecs != null && rootLevelResourecs.length == 1) {
                                Object object = rootLevelResourecs[0];

                                if (object instanceof IProject) {
                                    IProject project = (IProject)object;
                                    NewRESTServiceWizard.this.setInitialContainerFullPath(project.getFullPath());
                                }
                            }
                        }
                    }
                }

                private void validateEmptyWorkspace() {
                    if( _provider != null ) {
                        Object rootLevelResourecs[] = _provider.getElements( ResourcesPlugin.getWorkspace() );

                        // A null or empty element list shows the missing-project error.
                        if( rootLevelResourecs == null || rootLevelResourecs.length == 0 ) 
                        {
                            setErrorMessage( Messages.NewRESTServiceWizard_error_mafProjectMissing );                           
                        }
                    }
                }

                @Override
                public void setVisible( boolean visible ) {
                    super.setVisible( visible );

                    if( visible ) {
                        // validateEmptyWorkspace runs after validatePage, so its error message is
                        // the one left showing when the list is empty.
                        validatePage();
                        validateEmptyWorkspace();
                    }
                }

            };

        mobilePage.setTitle(resourceBundle.getString("restServiceNewWizardName"));
        mobilePage.setDescription(resourceBundle.getString("restServiceNewWizardDescription"));
        return mobilePage;
    }
    @Override
    public boolean performFinish() {
        // The context is created again for the final file; if it is null, the
        // IllegalArgumentException thrown below goes to the last catch and is shown through
        // handleError.
        final IFile file = getFilePage().getFile();
        final IRESTServiceContext context = 
            (IRESTServiceContext)DTRTUtil.createContext(file, IRESTServiceContext.class);
        try{
            if (context != null){
                // fork is false, so the runnable runs in the UI thread; cancelable is true, so the
                // user can cancel it.
                getContainer().run(false, true, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try{
                            // Two work units are used, one for initialize and one for save;
                            // setFile comes between them, so the initialized content is saved to
                            // the chosen file.
                            ProgressMonitorUtil.beginTask(monitor, 2);
                            context.initialize(ProgressMonitorUtil.submon(monitor, 1));
                            context.setFile(file);
                            context.save(ProgressMonitorUtil.submon(monitor, 1));
                            ProgressMonitorUtil.done(monitor);
                        }catch (InterruptedException ex) {
                            // InterruptedException is rethrown unchanged, so a cancel reaches the
                            // outer catch and ends quietly; any other exception is wrapped and its
                            // cause is reported below.
                            throw ex;
                        } catch (Exception e) {
                            throw new InvocationTargetException(e);
                        }  
                    }
                });
                // The editor is opened, and the perspective and settings updated, only after the
                // runnable returned without an exception.
                DTRTUIUtil.openEditor(file, "oracle.eclipse.tools.rest.ide.editor.RESTService");
                updatePerspective();
                updateDialogSettings();
                return true;
            }else{
                throw new IllegalArgumentException(NLS.bind(Messages.unsupportedProject, DescribableResource.toString(file.getProject())));
            }
        }catch (InterruptedException ex){
            // Operation was canceled; do nothing
        } catch (InvocationTargetException e) {
            DTRTUIUtil.handleError(getShell(), e.getCause());
        } catch (Exception e) {
            DTRTUIUtil.handleError(getShell(), e);
        }  
        // A false result, after a cancel or an error, keeps the wizard open.
        return false;
    }
    
    
    protected String getDialogSettingsKey(){
        return DIALOG_SETTING_CONTAINER_PATH;
    }
    
    protected void updateDialogSettings(){
        IDialogSettings settings = getDialogSettings();
        if (settings != null) {
            // Saves the new file's parent folder path, which selectFromDialogSettings reads back
            // the next time the wizard opens.
            settings.put(getDialogSettingsKey(), getFilePage().getFile().getParent().getFullPath().toString());
        }
    }
}
