package oracle.eclipse.tools.adf.dtrt.context.typed;

import java.util.Collection;
import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.util.IURLConnection;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The connections of an application: named URL connections and the login connections that sign in to them.
 */
public interface IConnectionContext extends IOEPEContext {
    /** Login with HTTP Basic authentication. */
    interface IHTTPBasicConnection extends ITypedDescribable {
        String getLoginURL();

        String getLogoutURL();

        boolean isIncludeBasicAuthHeader();

        Map<String, String> getCustomAuthHeaders();

        void setCustomAuthHeaders(Map<String, String> customAuthHeaders);
    }

    /** Login with OAuth2. */
    interface IOAuth2Connection extends ITypedDescribable {
        /** The OAuth2 grant of a login connection. */
        enum GrantType {
            AUTHORIZATION_CODE, PASSWORD, CLIENT_CREDENTIALS
        }

        GrantType getGrantType();

        String getClientId();

        String getClientSecret();

        String getAuthorizationEndpoint();

        String getTokenEndpoint();

        String getRedirectEndpoint();

        String getLogoutURL();

        Collection<String> getScopes();

        String getMultiTenantHeaderName();

        boolean isIncludeBasicAuthHeader();

        Map<String, String> getCustomAuthHeaders();
    }

    /** Lets the user choose or create a URL connection. */
    interface IConnectionWizard {
        /** Pre-fills the login of a new connection. */
        void setLoginConnection(ITypedDescribable loginConnection);

        void setConnectionName(String connectionName);

        void setAddress(String address);

        /** @return <code>true</code> when the user finished the wizard. */
        boolean open();

        /** @return the chosen or created connection, or <code>null</code>. */
        String getConnectionName();
    }

    /** Creates URL connections. */
    interface IConnectionCreator {
        void setLoginConnection(ITypedDescribable loginConnection);
    }

    /** Reads the connections of the application whose assembly project is given. */
    void initialize(IProject assemblyProject, IProgressMonitor monitor) throws CoreException, InterruptedException;

    /** @return the URL connections, never <code>null</code>. */
    Collection<? extends IURLConnection> getURLConnections();

    /**
     * @return the login connection of the URL connection: an {@link IOAuth2Connection}, an {@link IHTTPBasicConnection}, or
     *         <code>null</code> for anonymous access.
     */
    ITypedDescribable getLoginConnection(IURLConnection urlConnection);

    /** @param scope The shell the wizard opens on. */
    IConnectionWizard createConnectionWizard(Object scope);

    IConnectionCreator createConnectionCreator();
}
