package oracle.eclipse.tools.ide.ui.rest;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

/**
 * Interface for classes which provide an UI {@link IWizard Wizard}.
 */
public interface IWizardProvider {

    /**
     * Obtains (and if necessary creates) the {@link IWizard}.
     * @return This provider's wizard.
     */
    IWizard getWizard();

    /**
     * Sets the {@link Shell} which will be used to find the parent shell when creating a dialog for
     * the wizard.
     * @param shell The shell to set.
     */
    void setShell(Shell shell);

    /**
     * Obtains the {@link Shell} which will be used to find the parent shell when creating a dialog for
     * the wizard. This is the {@link Shell} {@link #setShell(Shell) set}.
     * @return The shell.
     */
    Shell getShell();
}
