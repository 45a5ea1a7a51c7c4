/*
 * Base for new-file wizards that show one page made by a subclass. The workbench passes the
 * extension's configuration element through setInitializationData. addPages creates the page and
 * hands it the initial container, and updatePerspective later uses the stored element. The initial
 * container may be set before or after the page exists.
 */
package oracle.eclipse.tools.common.ui.wizards;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * New-file wizard with a single file page from {@link #createFilePage()}.
 */
public abstract class NewFileWizard extends BasicNewResourceWizard implements IExecutableExtension {
    private NewFileWizardPage filePage;
    private IPath initialContainerFullPath;
    /**
     * Stays null when the wizard is not created from an extension, and updatePerspective then does
     * nothing.
     */
    private IConfigurationElement configurationElement;

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
        this.configurationElement = config;
    }

    @Override
    public void addPages() {
        filePage = createFilePage();
        // Applies a container set before the page existed; a null path leaves the page with no
        // selection.
        filePage.setContainerFullPath(initialContainerFullPath);
        addPage(filePage);
    }

    protected abstract NewFileWizardPage createFilePage();

    protected NewFileWizardPage getFilePage() {
        return filePage;
    }

    /** The container preselected in the file page. */
    protected void setInitialContainerFullPath(IPath path) {
        this.initialContainerFullPath = path;
        // The page is null until addPages runs, so an earlier call only stores the path.
        if (filePage != null) {
            filePage.setContainerFullPath(path);
        }
    }

    /** Switches to the perspective the wizard's extension declares (finalPerspective). */
    protected void updatePerspective() {
        if (configurationElement != null) {
            BasicNewProjectResourceWizard.updatePerspective(configurationElement);
        }
    }
}
