/*
 * Wizard with a single page for choosing and editing how a request authenticates. The constructor
 * makes one AuthenticationInformation for each choice and puts a copy of the current one in its
 * slot. The page's combo picks an index into that array, and each switch rebuilds the details area
 * for the chosen object, with every edit written straight into it. Each edit runs validate again,
 * which refreshes the OAuth2 token view and sets the page's error and completion. performFinish
 * stores the selected object, which the caller reads through getAuthenticationInformation.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import java.lang.reflect.InvocationTargetException;
import java.net.http.HttpClient;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import oracle.eclipse.tools.rest.runtime.util.StringUtil;
import oracle.eclipse.tools.util.rest.client.security.AuthenticationInformation;
import oracle.eclipse.tools.util.rest.client.security.HTTPAuthentication;
import oracle.eclipse.tools.util.rest.client.security.OAuth2;
import oracle.eclipse.tools.util.rest.client.security.OAuth2ClientCredentials;
import oracle.eclipse.tools.util.rest.client.security.OAuth2Code;
import oracle.eclipse.tools.util.rest.client.security.OAuth2Password;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Chooses and edits the authentication of the client page: none, HTTP Basic or one of the OAuth2 grants. Each kind is edited
 * on its own object, so switching kinds keeps what was entered.
 */
class AuthenticationWizard extends Wizard {
    /** Creates a label and a text in a two-column parent; every edit sets the value (empty as <code>null</code>) and calls back. */
    public static Text createText(Composite parent, String label, String hint, Supplier<String> getter, Consumer<String> setter,
            Runnable onChange) {
        // The public form always makes a bordered single-line text.
        return createText(parent, label, hint, SWT.BORDER, getter, setter, onChange);
    }

    private static Text createText(Composite parent, String label, String hint, int style, Supplier<String> getter, Consumer<String> setter,
            Runnable onChange) {
        // In the two-column parent, the label and the text fill one row.
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, style);
        // A multi-line text also takes extra vertical space and gets a height hint of 50; a
        // single-line text only stretches across.
        GridDataFactory.fillDefaults().grab(true, (style & SWT.MULTI) != 0).hint(SWT.DEFAULT, (style & SWT.MULTI) != 0 ? 50 : SWT.DEFAULT)
                .applyTo(text);
        if (hint != null) {
            text.setMessage(hint);
        }
        // A null value shows as an empty field.
        text.setText(StringUtil.toNotNullString(getter.get()));
        text.addModifyListener(e -> {
            // Each keystroke writes the value into the model at once and then calls back, so the
            // model is always current.
            setter.accept(StringUtil.toNotEmptyString(text.getText()));
            onChange.run();
        });
        return text;
    }

    /** A secret and its confirmation. */
    public static class ConfirmTextViewer {
        /**
         * Both stay null until createControl, and validate treats that as a match.
         */
        private Text text;
        private Text confirmText;

        public void createControl(Composite parent, String label, String confirmLabel, Supplier<String> getter, Consumer<String> setter,
                Runnable onChange) {
            text = createText(parent, label, null, SWT.BORDER | SWT.PASSWORD, getter, setter, onChange);
            // The confirm field reads the same getter, so both start with the same text; its
            // setter discards input, so only the first field writes the model.
            confirmText = createText(parent, confirmLabel, null, SWT.BORDER | SWT.PASSWORD, getter, s -> {
            }, onChange);
        }

        /** @return <code>true</code> when both fields hold the same text. */
        public boolean validate() {
            // True before the controls exist or after they are disposed, as when the details are
            // rebuilt for another kind, so a viewer that is not shown never blocks the page; "abc"
            // against "ab" gives false.
            return text == null || text.isDisposed() || text.getText().equals(confirmText.getText());
        }
    }

    /** Shows whether an OAuth2 authentication holds an access token, and logs in or out. */
    public static class AuthorizationViewer {
        private OAuth2<?> oauth2;
        private Text tokenText;
        private Label expiryLabel;
        private Button logInButton;
        private Button logOutButton;

        public void createControl(Composite parent, OAuth2<?> oauth2, Consumer<OAuth2<?>> onChange) {
            this.oauth2 = oauth2;
            new Label(parent, SWT.NONE).setText(Messages.AuthenticationWizard_22);
            tokenText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(tokenText);
            new Label(parent, SWT.NONE).setText(Messages.AuthenticationWizard_38);
            expiryLabel = new Label(parent, SWT.NONE);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(expiryLabel);
            Composite buttons = new Composite(parent, SWT.NONE);
            GridDataFactory.fillDefaults().span(2, 1).align(SWT.END, SWT.CENTER).applyTo(buttons);
            GridLayoutFactory.fillDefaults().numColumns(2).applyTo(buttons);
            logInButton = new Button(buttons, SWT.PUSH);
            logInButton.setText(Messages.AuthenticationWizard_20);
            logInButton.addListener(SWT.Selection, e -> {
                try {
                    // Runs the sign-in on a background thread with a cancelable progress dialog,
                    // using a new HttpClient for each login.
                    new ProgressMonitorDialog(parent.getShell()).run(true, true, monitor -> {
                        try {
                            oauth2.authorize(HttpClient.newHttpClient(), monitor);
                        } catch (InterruptedException ie) {
                            // An interruption is thrown as-is, so the dialog reports it as a
                            // cancel; any other failure is wrapped in InvocationTargetException
                            // and reaches the error dialog below.
                            throw ie;
                        } catch (Exception ex) {
                            throw new InvocationTargetException(ex);
                        }
                    });
                } catch (InvocationTargetException ex) {
                    // Shows the message of the wrapped exception.
                    MessageDialog.openError(parent.getShell(), Messages.AuthenticationWizard_23, ex.getCause().getLocalizedMessage());
                } catch (InterruptedException ex) {
                    // Canceled: the state shown below stays as it is.
                }
                // Runs after success, failure or cancel alike; the callback then revalidates the
                // page.
                refresh();
                onChange.accept(oauth2);
            });
            logOutButton = new Button(buttons, SWT.PUSH);
            logOutButton.setText(Messages.AuthenticationWizard_21);
            logOutButton.addListener(SWT.Selection, e -> {
                // Drops the stored token and refreshes the view.
                oauth2.clearAuthorization();
                refresh();
                onChange.accept(oauth2);
            });
            // Shows the current state as soon as the controls exist.
            refresh();
        }

        public void refresh() {
            // Does nothing once the details have been rebuilt and these widgets disposed.
            if (tokenText != null && !tokenText.isDisposed()) {
                boolean authorized = oauth2.isAuthorized();
                tokenText.setText(authorized ? oauth2.getAccessToken() : Messages.AuthenticationWizard_30);
                // An expiry of 0 or less shows nothing; a positive value is read as epoch
                // milliseconds and formatted in the default locale.
                expiryLabel.setText(authorized && oauth2.getAuthorizationExpiry() > 0
                        ? DateFormat.getDateTimeInstance().format(new Date(oauth2.getAuthorizationExpiry())) : ""); //$NON-NLS-1$
                // Log in is enabled only when the settings validate, and log out only while a
                // token is held.
                logInButton.setEnabled(oauth2.validate().isOK());
                logOutButton.setEnabled(authorized);
            }
        }
    }

    /** The page choosing the kind and editing its details. */
    private class AuthenticationPage extends WizardPage {
        private Combo typeCombo;
        private Composite details;
        /**
         * There are always two: slot 0 for the client secret or the HTTP password, slot 1 for the
         * user password of the password grant, so validate can check both without null checks.
         */
        private ConfirmTextViewer[] confirmViewers;

        AuthenticationPage() {
            super("authentication"); //$NON-NLS-1$
            setTitle(Messages.AuthenticationWizard_23);
            setDescription(Messages.AuthenticationWizard_26);
        }

        @Override
        public void createControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);
            new Label(composite, SWT.NONE).setText(Messages.AuthenticationWizard_0);
            typeCombo = new Combo(composite, SWT.READ_ONLY);
            // The item order must match the informations array: none, HTTP, authorization code,
            // password, client credentials.
            typeCombo.setItems(Messages.AuthenticationWizard_1, Messages.AuthenticationWizard_2, Messages.AuthenticationWizard_3,
                    Messages.AuthenticationWizard_5, Messages.AuthenticationWizard_6);
            typeCombo.select(selected);
            typeCombo.addListener(SWT.Selection, e -> {
                // Writes the index into the wizard's field, so performFinish returns the same
                // object.
                selected = typeCombo.getSelectionIndex();
                createDetails();
            });
            details = new Composite(composite, SWT.NONE);
            GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(details);
            GridLayoutFactory.fillDefaults().numColumns(2).applyTo(details);
            setControl(composite);
            createDetails();
        }

        private void createDetails() {
            // Disposing the old widgets loses no input, because the values already live in each
            // kind's object and are read back when that kind is chosen again.
            Arrays.stream(details.getChildren()).forEach(Control::dispose);
            // Only the OAuth2 kinds create a viewer, so it is cleared first and validate skips it
            // for the other kinds.
            authorizationViewer = null;
            // Index 0 holds null, so the "none" choice builds no fields.
            AuthenticationInformation information = informations[selected];
            // Fresh viewers on each rebuild; a viewer left without controls validates as true.
            confirmViewers = new ConfirmTextViewer[] { new ConfirmTextViewer(), new ConfirmTextViewer() };
            if (information instanceof HTTPAuthentication) {
                HTTPAuthentication http = (HTTPAuthentication) information;
                createText(details, Messages.AuthenticationWizard_7, null, http::getUsername, http::setUsername, this::validate);
                confirmViewers[0].createControl(details, Messages.AuthenticationWizard_8, Messages.AuthenticationWizard_9, http::getPassword,
                        http::setPassword, this::validate);
                createCheckbox(Messages.AuthenticationWizard_19, http.isIncludeBasicAuthHeader(), http::setIncludeBasicAuthHeader);
                // The login and logout addresses are kept in the object's generic data under these
                // keys and read back as strings.
                createText(details, Messages.AuthenticationWizard_28, null, () -> (String) http.getData("loginURL"), //$NON-NLS-1$
                        s -> http.setData("loginURL", s), this::validate); //$NON-NLS-1$
                createText(details, Messages.AuthenticationWizard_29, null, () -> (String) http.getData("logoutURL"), //$NON-NLS-1$
                        s -> http.setData("logoutURL", s), this::validate); //$NON-NLS-1$
                createHeadersText(http::getCustomAuthHeaders, http::setCustomAuthHeaders);
            }
            else if (information instanceof OAuth2) {
                OAuth2<?> oauth2 = (OAuth2<?>) information;
                createText(details, Messages.AuthenticationWizard_11, null, oauth2::getClientId, oauth2::setClientId, this::validate);
                confirmViewers[0].createControl(details, Messages.AuthenticationWizard_12, Messages.AuthenticationWizard_37, oauth2::getClientSecret,
                        oauth2::setClientSecret, this::validate);
                // Only the authorization code grant has authorization and redirection URIs.
                if (oauth2 instanceof OAuth2Code) {
                    OAuth2Code code = (OAuth2Code) oauth2;
                    createText(details, Messages.AuthenticationWizard_13, null, code::getAuthorizationURI, code::setAuthorizationURI, this::validate);
                    createText(details, Messages.AuthenticationWizard_16, null, code::getRedirectionURI, code::setRedirectionURI, this::validate);
                }
                createText(details, Messages.AuthenticationWizard_15, null, oauth2::getAccessTokenURI, oauth2::setAccessTokenURI, this::validate);
                createText(details, Messages.AuthenticationWizard_17, null, oauth2::getLogoutURI, oauth2::setLogoutURI, this::validate);
                // Scopes are shown joined by spaces and read back split on whitespace: "  read
                // write " gives read and write, and an empty field leaves the list empty.
                createText(details, Messages.AuthenticationWizard_18, null, () -> String.join(" ", oauth2.getScopes()), s -> { //$NON-NLS-1$
                    oauth2.getScopes().clear();
                    if (s != null) {
                        Arrays.stream(s.trim().split("\\s+")).filter(t -> !t.isEmpty()).forEach(oauth2.getScopes()::add); //$NON-NLS-1$
                    }
                }, this::validate);
                if (oauth2 instanceof OAuth2Password) {
                    OAuth2Password password = (OAuth2Password) oauth2;
                    createText(details, Messages.AuthenticationWizard_7, null, password::getUsername, password::setUsername, this::validate);
                    confirmViewers[1].createControl(details, Messages.AuthenticationWizard_8, Messages.AuthenticationWizard_9, password::getPassword,
                            password::setPassword, this::validate);
                }
                // The tenant field appears only when the object names a multi-tenant header.
                if (oauth2.getMultiTenantHeaderName() != null) {
                    createText(details, Messages.AuthenticationWizard_4, null, oauth2::getTenant, oauth2::setTenant, this::validate);
                }
                createCheckbox(Messages.AuthenticationWizard_19, oauth2.isIncludeBasicAuthorization(), oauth2::setIncludeBasicAuthorization);
                createHeadersText(oauth2::getCustomAuthHeaders, oauth2::setCustomAuthHeaders);
                authorizationViewer = new AuthorizationViewer();
                // Its callback revalidates the page after a log in or log out.
                authorizationViewer.createControl(details, oauth2, o -> validate());
            }
            // Lays out again, because the set and size of the detail controls have changed.
            details.getParent().layout(true, true);
            // Sets the messages and completion for the newly chosen kind.
            validate();
        }

        private void createCheckbox(String label, boolean value, Consumer<Boolean> setter) {
            Button button = new Button(details, SWT.CHECK);
            GridDataFactory.fillDefaults().span(2, 1).applyTo(button);
            button.setText(label);
            button.setSelection(value);
            button.addListener(SWT.Selection, e -> {
                // The checkbox writes the model at once, as the texts do.
                setter.accept(button.getSelection());
                validate();
            });
        }

        /** The custom headers as one <code>name: value</code> per line. */
        private void createHeadersText(Supplier<Map<String, String>> getter, Consumer<Map<String, String>> setter) {
            // Shows each header as one "name: value" line.
            Text text = createText(details, Messages.customAuthHeadersLabel, null, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL,
                    () -> getter.get() == null ? null
                            : getter.get().entrySet().stream().map(e -> e.getKey() + ": " + e.getValue()).collect(Collectors.joining("\n")), //$NON-NLS-1$ //$NON-NLS-2$
                    s -> {
                        Map<String, String> headers = new LinkedHashMap<>();
                        // Splits on any line break; a null value, from an empty field, gives no
                        // lines.
                        for (String line : s == null ? new String[0] : s.split("\\R")) { //$NON-NLS-1$
                            int colon = line.indexOf(':');
                            // Splits each line at its first colon. Lines with no colon or a
                            // leading colon are dropped, so "X-A: 1", "bad" and ":x" give only
                            // X-A=1; a repeated name keeps its last value.
                            if (colon > 0) {
                                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                            }
                        }
                        // The LinkedHashMap keeps the typed order, and a text with no valid header
                        // becomes null.
                        setter.accept(headers.isEmpty() ? null : headers);
                    }, this::validate);
            text.setToolTipText(Messages.customAuthHeadersDesc);
        }

        private void validate() {
            if (authorizationViewer != null) {
                // Refreshes first, so the token state and the login button reflect the latest
                // edits.
                authorizationViewer.refresh();
            }
            AuthenticationInformation information = informations[selected];
            IStatus status = information == null ? null : information.validate();
            // A confirmation mismatch takes precedence over the model's own status; with no
            // authentication chosen, the status is null and no error is set.
            if (!confirmViewers[0].validate() || !confirmViewers[1].validate()) {
                setErrorMessage(Messages.AuthenticationWizard_10);
            }
            else {
                setErrorMessage(status == null || status.isOK() ? null : status.getMessage());
            }
            setMessage(connectionURI ? Messages.AuthenticationWizard_connectionURIMessage : null, IMessageProvider.INFORMATION);
            // The page can finish exactly when no error message is set.
            setPageComplete(getErrorMessage() == null);
        }
    }

    /** The object edited for each kind, in the order of the type choice; none first. */
    private final AuthenticationInformation[] informations;
    /**
     * Only adds an information message to the page.
     */
    private final boolean connectionURI;
    /**
     * The index shared by the combo and performFinish; it stays 0, meaning none, unless the
     * constructor finds a matching initial object.
     */
    private int selected;
    private AuthorizationViewer authorizationViewer;
    /**
     * The result; it stays null until finish.
     */
    private AuthenticationInformation authenticationInformation;

    /**
     * @param initial
     *        The current authentication, edited on a copy; <code>null</code> for none.
     * @param connectionURI
     *        <code>true</code> when the address is a connection URI.
     * @param loginHandler
     *        The handler the OAuth2 authorization code sign-in shows its login page with.
     */
    AuthenticationWizard(AuthenticationInformation initial, boolean connectionURI, OAuth2Code.LoginHandler loginHandler) {
        this.connectionURI = connectionURI;
        informations = new AuthenticationInformation[] { null, new HTTPAuthentication(), new OAuth2Code(), new OAuth2Password(),
                new OAuth2ClientCredentials() };
        // Starts at 1 to skip the null slot, and matches the exact class, so for example an
        // initial OAuth2Password replaces slot 3 with a copy and selects index 3; the caller's
        // object is never edited.
        for (int i = 1; i < informations.length; i++) {
            if (initial != null && initial.getClass() == informations[i].getClass()) {
                informations[i] = initial.copy();
                selected = i;
            }
        }
        ((OAuth2Code) informations[2]).setLoginHandler(Objects.requireNonNull(loginHandler));
        setWindowTitle(Messages.AuthenticationWizard_23);
        // The login runs in its own progress dialog, so the wizard needs no monitor of its own.
        setNeedsProgressMonitor(false);
    }

    @Override
    public void addPages() {
        addPage(new AuthenticationPage());
    }

    @Override
    public boolean performFinish() {
        // Takes the object of the chosen kind with all its edits; index 0 gives null, meaning no
        // authentication.
        authenticationInformation = informations[selected];
        return true;
    }

    /** @return the chosen authentication after finish, <code>null</code> for none. */
    public AuthenticationInformation getAuthenticationInformation() {
        // Stays null when the wizard is cancelled.
        return authenticationInformation;
    }
}
