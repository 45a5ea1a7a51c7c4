// Stands in for the host's connection wizard: a plain dialog that chooses, edits or creates a URL connection of the
// application with its login connection, and saves it in the assembly project through ConnectionContext.
package rest.ide.stubs;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import oracle.eclipse.tools.adf.dtrt.context.typed.IConnectionContext;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Opens a dialog on the connections of a {@link ConnectionContext}: choosing an existing name shows its settings, a new
 * name starts from the address and login connection handed in; OK saves changed settings.
 */
public class ConnectionWizard implements IConnectionContext.IConnectionWizard {
	private static final String HEADERS = "headers"; //$NON-NLS-1$
	private static final String[] LOGIN_KINDS = { "", ConnectionContext.BASIC, ConnectionContext.OAUTH2 }; //$NON-NLS-1$
	private static final String[] LOGIN_LABELS = { "None (anonymous)", "HTTP Basic", "OAuth2" };
	private static final String[] GRANT_TYPES = { "authorization_code", "password", "client_credentials" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/** key, label, the login kinds using it (first letters of basic and oauth2; empty: always) */
	private static final String[][] FIELDS = { { ConnectionContext.URL, "URL:", "" }, //$NON-NLS-1$
		{ ConnectionContext.LOGIN, "Login connection:", "" }, //$NON-NLS-1$
		{ ConnectionContext.INCLUDE_BASIC, "Include Basic header:", "bo" }, //$NON-NLS-1$
		{ HEADERS, "Custom headers (Name: value, one a line):", "bo" }, //$NON-NLS-1$
		{ "loginURL", "Login URL:", "b" }, { "logoutURL", "Logout URL:", "bo" }, //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-6$
		{ ConnectionContext.GRANT_TYPE, "Grant type:", "o" }, { "clientId", "Client id:", "o" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-4$
		{ "clientSecret", "Client secret:", "o" }, { "authorizationEndpoint", "Authorization endpoint:", "o" }, //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-6$
		{ "tokenEndpoint", "Token endpoint:", "o" }, { "redirectEndpoint", "Redirect endpoint:", "o" }, //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-6$
		{ "scopes", "Scopes (space separated):", "o" }, { "multiTenantHeader", "Multi-tenant header name:", "o" } }; //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-6$

	private final Shell shell;
	private final ConnectionContext context;
	private Map<String, String> loginValues = new TreeMap<>();
	private String address;
	private String connectionName;

	ConnectionWizard(Shell shell, ConnectionContext context) {
		this.shell = shell;
		this.context = context;
	}

	@Override
	public void setLoginConnection(ITypedDescribable loginConnection) {
		loginValues = ConnectionContext.toValues(loginConnection);
	}

	@Override
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public boolean open() {
		Dialog dialog = new Dialog();
		boolean ok = dialog.open() == Window.OK;
		connectionName = ok ? dialog.name : null;
		return ok;
	}

	@Override
	public String getConnectionName() {
		return connectionName;
	}

	private final class Dialog extends TitleAreaDialog {
		private final Map<String, Control> controls = new LinkedHashMap<>();
		private Combo nameCombo;
		private String name;

		Dialog() {
			super(shell);
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText("URL Connection");
		}

		@Override
		protected boolean isResizable() {
			return true;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			setTitle("URL Connection");
			setMessage("Choose a connection of the application, or edit or create one with its login connection.");
			Composite area = new Composite((Composite)super.createDialogArea(parent), SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(area);
			GridLayoutFactory.swtDefaults().numColumns(2).applyTo(area);
			new Label(area, SWT.NONE).setText("Name:");
			nameCombo = new Combo(area, SWT.DROP_DOWN);
			nameCombo.setItems(context.getConnectionNames().toArray(new String[0]));
			GridDataFactory.fillDefaults().grab(true, false).hint(420, SWT.DEFAULT).applyTo(nameCombo);
			for (String[] field : FIELDS) {
				new Label(area, SWT.NONE).setText(field[1]);
				String[] items = field[0].equals(ConnectionContext.LOGIN) ? LOGIN_LABELS
					: field[0].equals(ConnectionContext.GRANT_TYPE) ? GRANT_TYPES : null;
				Control control = items != null ? new Combo(area, SWT.READ_ONLY)
					: field[0].equals(ConnectionContext.INCLUDE_BASIC) ? new Button(area, SWT.CHECK)
					: new Text(area, SWT.BORDER | (field[0].equals(HEADERS) ? SWT.MULTI | SWT.V_SCROLL : SWT.SINGLE));
				if (control instanceof Combo combo) {
					combo.setItems(items);
				}
				GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, field[0].equals(HEADERS) ? 50 : SWT.DEFAULT)
					.applyTo(control);
				controls.put(field[0], control);
			}
			((Combo)controls.get(ConnectionContext.LOGIN)).addListener(SWT.Selection, e -> updateEnablement());
			nameCombo.addListener(SWT.Modify, e -> {
				Map<String, String> values = context.getValues(nameCombo.getText().trim());
				if (values != null) {
					show(values);
				}
			});
			Map<String, String> initial = new TreeMap<>(loginValues);
			ConnectionContext.put(initial, ConnectionContext.URL, address);
			show(initial);
			nameCombo.setText(connectionName != null ? connectionName : ""); //$NON-NLS-1$
			return area;
		}

		private void show(Map<String, String> values) {
			controls.forEach((key, control) -> {
				String value = key.equals(HEADERS) ? values.entrySet().stream().filter(e -> e.getKey().startsWith(ConnectionContext.HEADER))
					.map(e -> e.getKey().substring(ConnectionContext.HEADER.length()) + ": " + e.getValue()) //$NON-NLS-1$
					.collect(Collectors.joining(Text.DELIMITER)) : values.getOrDefault(key, ""); //$NON-NLS-1$
				if (control instanceof Combo combo) {
					combo.select(Math.max(0, Arrays.asList(choices(key)).indexOf(value)));
				} else if (control instanceof Button button) {
					button.setSelection(Boolean.parseBoolean(value));
				} else {
					((Text)control).setText(value);
				}
			});
			updateEnablement();
		}

		private String[] choices(String key) {
			return key.equals(ConnectionContext.LOGIN) ? LOGIN_KINDS : GRANT_TYPES;
		}

		/** Enables the fields that the chosen login kind uses. */
		private void updateEnablement() {
			String kind = LOGIN_KINDS[((Combo)controls.get(ConnectionContext.LOGIN)).getSelectionIndex()];
			for (String[] field : FIELDS) {
				controls.get(field[0]).setEnabled(field[2].isEmpty() || !kind.isEmpty() && field[2].indexOf(kind.charAt(0)) >= 0);
			}
		}

		/** @return the values of the enabled fields, or null when a custom header line is not "Name: value" */
		private Map<String, String> values() {
			Map<String, String> values = new TreeMap<>();
			for (Map.Entry<String, Control> entry : controls.entrySet()) {
				String key = entry.getKey();
				Control control = entry.getValue();
				if (!control.isEnabled()) {
					continue;
				}
				if (key.equals(HEADERS)) {
					for (String line : ((Text)control).getText().split("\\R")) { //$NON-NLS-1$
						int colon = line.indexOf(':');
						if (colon < 1 && !line.isBlank()) {
							return null;
						} else if (colon > 0) {
							ConnectionContext.put(values, ConnectionContext.HEADER + line.substring(0, colon).trim(), line.substring(colon + 1));
						}
					}
				} else {
					ConnectionContext.put(values, key, control instanceof Combo combo ? choices(key)[combo.getSelectionIndex()]
						: control instanceof Button button ? (button.getSelection() ? "true" : null) //$NON-NLS-1$
						: ((Text)control).getText());
				}
			}
			return values;
		}

		@Override
		protected void okPressed() {
			String newName = nameCombo.getText().trim();
			Map<String, String> values = values();
			String error = !newName.matches("[\\w-]+") ? "Enter a connection name of letters, digits, '_' or '-'." //$NON-NLS-1$
				: values == null ? "Write the custom headers one a line as Name: value."
				: !isURL(values.get(ConnectionContext.URL)) ? "Enter the http or https URL of the connection." : null;
			if (error == null && ConnectionContext.OAUTH2.equals(values.get(ConnectionContext.LOGIN))) {
				error = values.get("clientId") == null ? "Enter the client id." //$NON-NLS-1$
					: !isURL(values.get("tokenEndpoint")) ? "Enter the http or https URL of the token endpoint." //$NON-NLS-1$
					: GRANT_TYPES[0].equals(values.get(ConnectionContext.GRANT_TYPE))
						&& (!isURL(values.get("authorizationEndpoint")) || values.get("redirectEndpoint") == null) //$NON-NLS-1$ //$NON-NLS-2$
						? "The authorization code grant needs the authorization and redirect endpoints." : null;
			}
			try {
				if (error == null && !values.equals(context.getValues(newName))) {
					context.save(newName, values);
				}
			} catch (CoreException e) {
				error = e.getStatus().getMessage();
			}
			setErrorMessage(error);
			if (error == null) {
				name = newName;
				super.okPressed();
			}
		}

		private boolean isURL(String url) {
			try {
				return url != null && url.matches("(?i)https?://.+") && new URI(url).getHost() != null; //$NON-NLS-1$
			} catch (URISyntaxException e) {
				return false;
			}
		}
	}
}
