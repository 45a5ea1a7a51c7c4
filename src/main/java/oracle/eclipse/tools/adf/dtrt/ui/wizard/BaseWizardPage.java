package oracle.eclipse.tools.adf.dtrt.ui.wizard;

import org.eclipse.jface.wizard.WizardPage;

/**
 * Wizard page told, through {@link #aboutToBecomeVisible(boolean)}, each time it is shown.
 */
public abstract class BaseWizardPage extends WizardPage {
    private boolean shown;

    protected BaseWizardPage(String pageName) {
        super(pageName);
    }

    @Override
    public void setVisible(boolean visible) {
        // The controls are shown first, so the hook can move the focus into them.
        super.setVisible(visible);
        if (visible) {
            try {
                aboutToBecomeVisible(!shown);
            } catch (Exception e) {
                setErrorMessage(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
            }
            shown = true;
        }
    }

    /**
     * Called when the page is being shown; firstTime is true on the first showing. An exception is
     * shown as the page's error message.
     */
    protected void aboutToBecomeVisible(boolean firstTime) throws Exception {
    }
}
