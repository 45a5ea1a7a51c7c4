/*
 * Shows an OAuth2 login page in an embedded SWT browser and captures the URI that the provider
 * redirects to, which the caller then reads from getLastURI. createDialogArea builds the browser,
 * or a fallback label when none can be created, clears browser sessions and loads the login URI.
 * Every navigation passes through handleNewLocation, which records the location and closes the
 * dialog once it starts with the redirection prefix. A hyperlink instead opens a manual dialog
 * where the user pastes the redirect URI, and accepting that dialog closes this one as well.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.util.MultipleInputControl;
import oracle.eclipse.tools.adf.dtrt.ui.util.MultipleInputDialog;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class OAuth2BrowserDialog extends TitleAreaDialog {

	/**
	 * Tries the platform default browser first, then Mozilla, then WebKit, catching the SWTError
	 * each one throws on failure. Returns null when all three fail, and createDialogArea then
	 * shows a label instead.
	 */
	static Browser createBrowser(Composite parent) {
		try {
			return new Browser(parent, SWT.NONE);
		} catch (SWTError e) {
			try {
				return new Browser(parent, SWT.MOZILLA);
			} catch (SWTError e2) {
				try {
					return new Browser(parent, SWT.WEBKIT);
				} catch (SWTError e3) {
					// It's not critical that the browser is functional, some users
					// will want to open the authentication link in their own browser
					return null;
				}
			}
		}
	}
	/**
	 * Set either by every browser navigation or by the manual dialog, and null until one of these
	 * happens.
	 */
	private String lastURI;
	private String loginURI;
	private String redirectionURIPrefix;

	public OAuth2BrowserDialog(Shell parentShell, String loginURI,
			String redirectionURIPrefix) {
		super(parentShell);
		// Both values must be non-empty. The prefix is later compared with startsWith against
		// browser locations and manually entered text.
		this.loginURI = StringUtil.requireNonEmpty(loginURI);
		this.redirectionURIPrefix = StringUtil
				.requireNonEmpty(redirectionURIPrefix);
	}

	public String getLastURI() {
		return lastURI;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		// The size is set before super.configureShell, and because the dialog is resizable the
		// user can change it afterwards.
		shell.setSize(500, 600);
		shell.setText(Messages.oauth2DialogTitle);
		super.configureShell(shell);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only Cancel is offered. Success closes the dialog from handleNewLocation or
		// handleManualAuthentication rather than through an OK button.
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	@SuppressWarnings("hiding")
	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super
				.createDialogArea(parent);

		OAuth2BrowserDialog.this.setTitle(Messages.oauth2DialogTitle);

		OAuth2BrowserDialog.this.setMessage(Messages.oauth2DialogMessage);

		Composite composite = new Composite(parentComposite, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(composite);
		DTRTUIUtil.applyGrabAllGridData(composite);

		Browser browser = createBrowser(composite);

		if (browser != null) {
			DTRTUIUtil.applyGrabAllGridData(browser);
			// Only the changing event is handled, because it fires before navigation, when the
			// load can still be vetoed.
			browser.addLocationListener(new LocationListener() {
				@Override
				public void changing(LocationEvent event) {
					handleNewLocation(event);
				}

				@Override
				public void changed(LocationEvent event) {
					// Consume
				}
			});
		} else {
			Label label = new Label(composite, SWT.WRAP);
			DTRTUIUtil.applyGrabAllGridData(label);
			label.setText(Messages.unableToCreateBrowserUseManual);
		}

		Hyperlink manualAction = new Hyperlink(composite, SWT.WRAP);
		DTRTUIUtil.applyGrabHorizontallyGridData(manualAction).verticalIndent = 2;
		manualAction.setText(Messages.oauth2DialogNonAssisted);
		manualAction.setToolTipText(Messages.oauth2DialogNonAssistedDesc);

		manualAction.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				handleManualAuthentication();
			}
		});

		// clearSessions drops the browser's session cookies, so the provider sees no earlier
		// session. The URL is set after the location listener is registered, so the first
		// navigation is observed too.
		if (browser != null) {
			Browser.clearSessions();
			browser.setUrl(this.loginURI);
		}

		return parentComposite;
	}

	protected void handleManualAuthentication() {
		MultipleInputDialog dialog = new MultipleInputDialog(getShell(),
				Messages.oauth2DialogTitle, Messages.uriAndRedirectionURI);

		MultipleInputControl.Input<String> uriInput = MultipleInputControl.Input
				.createStringInput();
		uriInput.setLabel(Messages.uriLabel);
		uriInput.setInitialValue(StringUtil.requireNonEmpty(this.loginURI));
		// The login URI is shown read-only, so the user can copy it into an outside browser but
		// cannot alter it.
		uriInput.setStyle(SWT.READ_ONLY);

		dialog.addInput(uriInput);

		MultipleInputControl.Input<String> redirectionURIInput = MultipleInputControl.Input
				.createStringInput();
		redirectionURIInput.setLabel(Messages.redirectionURILabel);
		// Returning null accepts the value. A non-String value gets oauth2DialogInvalid, and a
		// String not starting with the redirection prefix gets oauth2DialogRedirectionError.
		redirectionURIInput.setInputValidator(o -> {
			return o instanceof String
					&& ((String) o).startsWith(OAuth2BrowserDialog.this.redirectionURIPrefix)
							? null
							: o instanceof String ? Messages.oauth2DialogRedirectionError
									: Messages.oauth2DialogInvalid;
		});
		dialog.addInput(redirectionURIInput);

		if (dialog.open() == Window.OK) {
			// Index 1 is the redirect input because it was added second, after the login URI at
			// index 0. Closing this dialog as well ends the whole flow with the entered URI.
			this.lastURI = (String) dialog.getValues().get(1);
			OAuth2BrowserDialog.this.close();
		}
	}

	void handleNewLocation(LocationEvent event) {
		// Every navigation overwrites lastURI, so after Cancel it can hold an ordinary page
		// address rather than a redirect. The login URI itself never counts as a redirect, even
		// when it starts with the prefix. On a match, doit = false stops the browser from loading
		// the redirect target before the dialog closes.
		this.lastURI = event.location;
		if (StringUtil.isNotEmpty(this.lastURI)
				&& !this.lastURI.equals(this.loginURI)
				&& this.lastURI.startsWith(this.redirectionURIPrefix)) {
			event.doit = false;
			OAuth2BrowserDialog.this.close();
		}
	}
}
