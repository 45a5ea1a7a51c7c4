package oracle.eclipse.tools.util.rest.client;

import java.util.List;
import java.util.function.Consumer;

import oracle.eclipse.tools.util.rest.client.security.AuthenticationInformation;

/**
 * The named URL connections of the application, as the REST client sees them.
 */
public interface ConnectionHelper {
    /** Adds a handler called after the connections changed. */
    void addConnectionChangeHandler(Consumer<ConnectionHelper> connectionChangeHandler);

    /** Removes a handler added before. */
    void removeConnectionChangeHandler(Consumer<ConnectionHelper> connectionChangeHandler);

    /** @return the connection names, never <code>null</code>. */
    List<String> getURLConnectionNames();

    /** @return the base URL of the connection, or <code>null</code>. */
    String getURL(String urlConnectionName);

    /** @return new authentication information for the connection's login, <code>null</code> for anonymous access. */
    AuthenticationInformation createAuthenticationInformation(String urlConnectionName);
}
