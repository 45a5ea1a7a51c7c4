/*
 * Opens a connection wizard for a request address and works out the address to use afterwards,
 * returning null when nothing should change. An address that parses as a connection URI preselects
 * its connection name; any other address is handed to the wizard as a plain address. Once the
 * wizard closes with a chosen name, a parsed address is rewritten only if the name changed. A
 * plain address is instead rebased onto the chosen connection.
 */
package oracle.eclipse.tools.ide.ui.rest.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import oracle.eclipse.tools.adf.dtrt.context.typed.IConnectionContext;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.rest.runtime.util.ConnectionURIUtil;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;
import oracle.eclipse.tools.util.rest.client.security.AuthenticationInformation;

import org.eclipse.swt.widgets.Shell;

public class ConnectionUtil {
	private static final Logger LOGGER = Logger.getLogger(ConnectionUtil.class.getName());

	public static String manageConnection(IRESTServiceContext context, Shell shell, AuthenticationInformation authInfo,
			String originalAddress) {
		String newAddress = null;
		if (context != null && shell != null) {
			final IConnectionContext.IConnectionWizard wizard = context.createConnectionWizard(shell, authInfo);
			if (wizard != null) {
				final String address = StringUtil.toNotNullString(originalAddress);
				final String[] parsed = ConnectionURIUtil.parseConnectionURI(address);

				// A non-empty array from parseConnectionURI marks a connection URI, with the
				// connection name at index 0.
				if (parsed.length > 0) {
					wizard.setConnectionName(parsed[0]);
				} else {
					wizard.setAddress(address);
				}

				if (wizard.open()) {
					final String connectionNameReturn = wizard.getConnectionName();
					if (connectionNameReturn != null) {
						if (parsed.length > 0) {
							if (!connectionNameReturn.equals(parsed[0])) {
								newAddress = ConnectionURIUtil.toConnectionURIString(connectionNameReturn);
							}
						} else {
							final String urlForConnectionNameReturn = context.getConnectionHelper().getURL(connectionNameReturn);
							try {
								final URI originalUri = new URI(address);
								final URI uriForConnectionName = new URI(urlForConnectionNameReturn);

								// relativize returns the original URI unchanged when the address
								// does not lie under the connection's URL. In that case the bare
								// connection URI replaces the whole address. Example: for a
								// connection URL ending in /api/ and an address ending in
								// /api/items?x=1, relative is items?x=1, which gets appended to
								// the connection URI.
								final URI relative = uriForConnectionName.relativize(originalUri);
								if (originalUri.equals(relative)) {
									newAddress = ConnectionURIUtil.toConnectionURIString(connectionNameReturn);
								} else {
									String newConnectionString = ConnectionURIUtil.toConnectionURIString(connectionNameReturn);
									// Without a trailing slash, resolve would replace the last
									// path segment of the connection URI instead of appending
									// under it.
									newConnectionString = newConnectionString.endsWith("/") ? newConnectionString
											: newConnectionString + "/";
									URI newConnectionURI = new URI(newConnectionString);
									newConnectionURI = newConnectionURI.resolve(relative);
									newAddress = newConnectionURI.toString();
								}
							} catch (URISyntaxException e) {
								// A malformed address or connection URL is only logged, and the
								// method returns null.
								LOGGER.fine(e.getLocalizedMessage());
							}
						}
					}
				}
			}
		}
		return newAddress;
	}

	/**
	 * Throws even when reached by reflection, so no instance ever exists.
	 */
	private ConnectionUtil() {
		throw new AssertionError("Do not instantiate!");
	}
}
