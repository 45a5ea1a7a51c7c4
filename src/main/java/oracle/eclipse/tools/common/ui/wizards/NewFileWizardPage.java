/*
 * Wizard page where the user picks a target folder and types a file name, and which then checks
 * the resulting workspace file. The container can come from the text field, the tree selection or
 * setContainerFullPath. Each route updates containerFullPath and ends in validatePage.
 * validatePage checks that both parts are there, the name's syntax and that the file does not
 * already exist, and then asks the subclass's validateFile. getFile joins the container path and
 * the trimmed name into a handle for a file that need not exist yet.
 */
package oracle.eclipse.tools.common.ui.wizards;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Page choosing a container (from the tree of {@link #createContainerContentProvider()}) and a
 * file name.
 */
public abstract class NewFileWizardPage extends WizardPage {
    /** The container tree's content provider, created in createControl. */
    protected ITreeContentProvider _provider;
    /**
     * Null means no container has been chosen; it may be set before createControl and is applied
     * to the widgets once they exist.
     */
    private IPath containerFullPath;
    private TreeViewer containerViewer;
    private Text containerText;
    private Text fileNameText;

    public NewFileWizardPage(String pageName, IStructuredSelection selection) {
        super(pageName);
        // Keeps Finish disabled until validatePage first succeeds.
        setPageComplete(false);
    }

    protected abstract boolean validateFile(IFile file);

    protected abstract String getDefaultFileName();

    protected abstract String getDefaultFileExtension();

    protected abstract ITreeContentProvider createContainerContentProvider();

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.containerLabel);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        containerText = new Text(composite, SWT.BORDER);
        containerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        containerText.addModifyListener(e -> {
            // Typed text is made absolute, so "proj/src" and "/proj/src" give the same path.
            IPath path = IPath.fromOSString(containerText.getText().trim()).makeAbsolute();
            // an empty field or the workspace root, which holds no files: no folder chosen
            containerFullPath = path.segmentCount() == 0 ? null : path;
            validatePage();
        });
        // The provider is created here, so a subclass can base it on state it sets up before the
        // controls are built.
        _provider = createContainerContentProvider();
        containerViewer = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        gridData.heightHint = 200;
        containerViewer.getControl().setLayoutData(gridData);
        containerViewer.setContentProvider(_provider);
        containerViewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
        containerViewer.setComparator(new ViewerComparator());
        // With the workspace as input, the provider's roots are the open projects.
        containerViewer.setInput(ResourcesPlugin.getWorkspace());
        containerViewer.addSelectionChangedListener(e -> {
            Object element = ((IStructuredSelection) e.getSelection()).getFirstElement();
            if (element instanceof IContainer) {
                // Writing the path into the text field fires its modify listener, which stores the
                // path and validates, so the tree and the text stay in step.
                containerText.setText(((IContainer) element).getFullPath().toString());
            }
        });
        new Label(composite, SWT.NONE).setText(Messages.fileNameLabel);
        fileNameText = new Text(composite, SWT.BORDER);
        fileNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Produces, for example, "model.xml" from "model" and "xml"; the modify listener is added
        // on the next line, so setting this default does not validate yet.
        fileNameText.setText(getDefaultFileName() + '.' + getDefaultFileExtension());
        fileNameText.addModifyListener(e -> validatePage());
        setControl(composite);
        // Applies a path stored before the controls existed; with null nothing happens and the
        // page stays incomplete.
        setContainerFullPath(containerFullPath);
    }

    /** Selects the container with this full path (null: none). */
    public void setContainerFullPath(IPath path) {
        containerFullPath = path;
        if (containerViewer != null && path != null) {
            // The text's modify listener replaces containerFullPath with the absolute form of the
            // text and validates.
            containerText.setText(path.toString());
            IResource container = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
            // The path may name a folder that does not exist yet; the text then shows it but the
            // tree selects nothing.
            if (container != null) {
                containerViewer.setSelection(new StructuredSelection(container), true);
            }
            validatePage();
        }
    }

    public IPath getContainerFullPath() {
        return containerFullPath;
    }

    /** The new file: container plus file name as typed, or null when either is missing. */
    public IFile getFile() {
        // Before createControl there is no name field, so the name is empty and the result is
        // null.
        String name = fileNameText != null ? fileNameText.getText().trim() : "";
        if (containerFullPath == null || name.isEmpty()) {
            return null;
        }
        // The container has at least one segment, so the file path has at least two: "/proj" plus
        // "a.xml" gives "/proj/a.xml", a file handle that need not exist.
        return ResourcesPlugin.getWorkspace().getRoot().getFile(containerFullPath.append(name));
    }

    public boolean hasValidExtension(IFile file) {
        // Ignores case, so "A.XML" passes for "xml"; a file with no extension fails.
        return getDefaultFileExtension().equalsIgnoreCase(file.getFileExtension());
    }

    /** Checks container and name, then {@link #validateFile(IFile)}; sets the error message. */
    protected boolean validatePage() {
        String error = null;
        IFile file = getFile();
        // Checks run in order, and only the first failure becomes the error message.
        if (containerFullPath == null) {
            error = Messages.noContainer;
        } else if (file == null) {
            error = Messages.noFileName;
        } else {
            // Checks the last segment of the name against the workspace's naming rules for files.
            IStatus status = ResourcesPlugin.getWorkspace().validateName(file.getName(), IResource.FILE);
            if (!status.isOK()) {
                error = status.getMessage();
            } else if (file.exists()) {
                error = Messages.fileExists;
            }
        }
        setErrorMessage(error);
        // The && skips validateFile whenever an error is already set, so validateFile never
        // receives a null file; a false result from it leaves the page incomplete without an error
        // message from this method.
        boolean valid = error == null && validateFile(file);
        setPageComplete(valid);
        return valid;
    }
}
