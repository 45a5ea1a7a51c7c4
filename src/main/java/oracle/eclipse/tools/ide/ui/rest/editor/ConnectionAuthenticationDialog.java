/*
 * Lets the user edit a connection's authentication details in a dialog. All edits go to a copy,
 * never to the object the caller passed in. createDialogArea picks the input fields by the runtime
 * type of the authentication information, and every edit callback leads to validate. validate
 * enables OK only when the copy is valid and differs from the original. close records whether
 * anything changed and drops the viewers and the original, so isChanged and
 * getAuthenticationInformation are meant to be read after the dialog closes. An optional extra
 * button closes the dialog as cancelled and hands control to a connection wizard.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.util.OEPEUtil;
import oracle.eclipse.tools.util.rest.client.security.AuthenticationInformation;
import oracle.eclipse.tools.util.rest.client.security.HTTPAuthentication;
import oracle.eclipse.tools.util.rest.client.security.OAuth2;
import oracle.eclipse.tools.util.rest.client.security.OAuth2Code;
import oracle.eclipse.tools.util.rest.client.security.OAuth2Password;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

final class ConnectionAuthenticationDialog extends TitleAreaDialog {
    /**
     * Button id that differs from the OK and Cancel ids, so buttonPressed can route this button on
     * its own.
     */
    private static final int CONNECTION_WIZARD_BUTTON = 200;
    /**
     * The caller's object, used only for equality checks against the edited copy; close clears it.
     */
    private AuthenticationInformation initialAuthenticationInformation;
    /**
     * Working copy bound to the input fields; getAuthenticationInformation returns it even after
     * Cancel.
     */
    private AuthenticationInformation authenticationInformation;
    private AuthenticationWizard.AuthorizationViewer authorizationViewer;
    /**
     * Set only in close, so it stays false while the dialog is open.
     */
    private boolean changed;
    private AuthenticationWizard.ConfirmTextViewer passwordViewer;
    /**
     * May be null, in which case no connection-wizard button is created.
     */
    private Runnable openConnectionWizardHandler;

    public ConnectionAuthenticationDialog(Shell parentShell, AuthenticationInformation authenticationInformation,
        Runnable openConnectionWizardHandler) {
        super(parentShell);
        // A null argument fails here at once, before copy is called on it.
        this.initialAuthenticationInformation = Objects.requireNonNull(authenticationInformation);
        this.authenticationInformation = authenticationInformation.copy();
        this.openConnectionWizardHandler = openConnectionWizardHandler;
    }

    @Override
    public boolean close() {
        // This must be compared before the original is cleared below; because the copy is edited
        // live, changed can be true even when the user cancelled.
        changed = !initialAuthenticationInformation.equals(authenticationInformation);
        // Releases the viewers and the original once the dialog is done; the working copy is kept
        // for getAuthenticationInformation.
        authorizationViewer = null;
        passwordViewer = null;
        initialAuthenticationInformation = null;
        return super.close();
    }

    public boolean isChanged() {
        return changed;
    }

    public AuthenticationInformation getAuthenticationInformation() {
        return authenticationInformation;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell shell) {
        shell.setSize(600, 350);
        shell.setText(Messages.AuthenticationWizard_23);
        super.configureShell(shell);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The extra button is created before the standard ones, so it sits ahead of OK and Cancel
        // in the button bar.
        if (openConnectionWizardHandler != null) {
            createButton(parent, CONNECTION_WIZARD_BUTTON, Messages.openConnectionWizard, false);
        }
        super.createButtonsForButtonBar(parent);
        // The starting OK state follows the same rule as validate: while the copy still equals the
        // original, OK stays disabled even if the copy is valid. This has to run here because OK
        // exists only after super creates it.
        getButton(IDialogConstants.OK_ID).setEnabled(!initialAuthenticationInformation.equals(authenticationInformation)
            && OEPEUtil.canPerformOperation(authenticationInformation.validate()));
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == CONNECTION_WIZARD_BUTTON) {
            // The dialog is marked as cancelled before closing, so the opener does not treat the
            // switch as an accepted edit. The handler runs only after close, so the wizard opens
            // once this dialog is gone.
            setReturnCode(IDialogConstants.CANCEL_ID);
            close();
            openConnectionWizardHandler.run();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite parentComposite = (Composite)super.createDialogArea(parent);
        setTitle(Messages.AuthenticationWizard_23);
        setMessage(Messages.connectionAuthenticationDialogMessage);
        Composite composite = new Composite(parentComposite, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);
        DTRTUIUtil.applyGrabAllGridData(composite);
        // At most one branch builds the fields; an OAuth2Code without a multi-tenant header name
        // adds none, which leaves the composite empty.
        if (authenticationInformation instanceof HTTPAuthentication) {
            createHTTPAuthenticationControls(composite);
        } else if (authenticationInformation instanceof OAuth2Code) {
            createOAuth2Code(composite);
        } else if (authenticationInformation instanceof OAuth2Password) {
            createOAuth2Password(composite);
        }
        // Any OAuth2 instance also gets the authorization viewer, whichever branch ran above. The
        // spacer row spans both columns to set the viewer apart from fields above it, and is
        // skipped when there are none.
        if (authenticationInformation instanceof OAuth2) {
            if (composite.getChildren().length > 0) {
                Label spacer = new Label(composite, SWT.NONE);
                DTRTUIUtil.applyGrabHorizontallyGridData(spacer).horizontalSpan = 2;
                spacer.setText("  "); //$NON-NLS-1$
            }
            authorizationViewer = new AuthenticationWizard.AuthorizationViewer();
            // Its change callback ignores its argument and revalidates the whole dialog.
            authorizationViewer.createControl(composite, (OAuth2)authenticationInformation, c->validate());
        }
        return parentComposite;
    }

    private void createHTTPAuthenticationControls(Composite parent) {
        HTTPAuthentication httpAuthentication = (HTTPAuthentication)authenticationInformation;
        // Fields read and write the working copy through getter and setter references, and each
        // edit calls validate.
        AuthenticationWizard.createText(parent, Messages.AuthenticationWizard_7, null, httpAuthentication::getUsername,
            httpAuthentication::setUsername, this::validate);
        // The password viewer takes two labels, and validate checks its own result before the
        // object's status.
        passwordViewer = new AuthenticationWizard.ConfirmTextViewer();
        passwordViewer.createControl(parent, Messages.AuthenticationWizard_8, Messages.AuthenticationWizard_9,
            httpAuthentication::getPassword, httpAuthentication::setPassword, this::validate);
    }

    private void createOAuth2Code(Composite parent) {
        OAuth2Code oAuth2Code = (OAuth2Code)authenticationInformation;
        // The tenant field appears only when a multi-tenant header name is set.
        if (oAuth2Code.getMultiTenantHeaderName() != null) {
            AuthenticationWizard.createText(parent, Messages.AuthenticationWizard_4, null, oAuth2Code::getTenant,
                oAuth2Code::setTenant, this::validate);
        }
    }

    private void createOAuth2Password(Composite parent) {
        OAuth2Password oAuth2Password = (OAuth2Password)authenticationInformation;
        AuthenticationWizard.createText(parent, Messages.AuthenticationWizard_7, null, oAuth2Password::getUsername,
            oAuth2Password::setUsername, this::validate);
        passwordViewer = new AuthenticationWizard.ConfirmTextViewer();
        passwordViewer.createControl(parent, Messages.AuthenticationWizard_8, Messages.AuthenticationWizard_9,
            oAuth2Password::getPassword, oAuth2Password::setPassword, this::validate);
        // Same rule as for OAuth2Code: the tenant field appears only with a multi-tenant header
        // name.
        if (oAuth2Password.getMultiTenantHeaderName() != null) {
            AuthenticationWizard.createText(parent, Messages.AuthenticationWizard_4, null, oAuth2Password::getTenant,
                oAuth2Password::setTenant, this::validate);
        }
    }

    /**
     * Edits can fire while createDialogArea runs, before the button bar exists, hence the null
     * check on OK. The checks run in order: refresh the authorization viewer, then the password
     * viewer, whose failure shows a fixed message, then the object's status, of which only the
     * leaf status message is shown. For example, a valid object identical to the original clears
     * the error but leaves OK disabled.
     */
    private void validate() {
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            if (authorizationViewer != null) {
                authorizationViewer.refresh();
            }
            if (passwordViewer != null && !passwordViewer.validate()) {
                setErrorMessage(Messages.AuthenticationWizard_10);
                okButton.setEnabled(false);
            } else {
                IStatus status = authenticationInformation.validate();
                if (OEPEUtil.canPerformOperation(status)) {
                    setErrorMessage(null);
                    okButton.setEnabled(!initialAuthenticationInformation.equals(authenticationInformation));
                } else {
                    setErrorMessage(OEPEUtil.getLeafStatus(status).getMessage());
                    okButton.setEnabled(false);
                }
            }
        }
    }
}
