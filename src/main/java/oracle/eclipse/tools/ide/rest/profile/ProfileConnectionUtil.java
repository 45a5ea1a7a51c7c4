/*
 * Converts the URL connections known to a ConnectionHelper into a ProfileConnectionData snapshot.
 * extractProfileConnectionData asks the helper for authentication information for each connection
 * name and picks a record builder by its kind. No information gives anonymous HTTP basic,
 * HTTPAuthentication gives secured HTTP basic, and OAuth2 gives an OAuth record whose security
 * depends on the grant kind. The class has only static members and cannot be instantiated.
 */
package oracle.eclipse.tools.ide.rest.profile;

import java.util.Map;
import java.util.Objects;

import oracle.eclipse.tools.util.rest.client.ConnectionHelper;
import oracle.eclipse.tools.util.rest.client.security.AuthenticationInformation;
import oracle.eclipse.tools.util.rest.client.security.HTTPAuthentication;
import oracle.eclipse.tools.util.rest.client.security.OAuth2;
import oracle.eclipse.tools.util.rest.client.security.OAuth2ClientCredentials;
import oracle.eclipse.tools.util.rest.profile.IProfileConnectionData;

public class ProfileConnectionUtil
{
    //
    // String Constants
    //
    
    private static final String ORACLE_MOBILE_BACKEND_ID = "oracle-mobile-backend-id";
    
    //
    // Static API
    //
    
    public static ProfileConnectionData extractProfileConnectionData(ConnectionHelper connectionHelper)
    {
        // A null helper fails here with a NullPointerException, before any data is built.
        Objects.requireNonNull(connectionHelper);
        ProfileConnectionData connectionData = new ProfileConnectionData();
        
        for (String urlConnectionName : connectionHelper.getURLConnectionNames())
        {
            AuthenticationInformation authenticationInformation = connectionHelper.createAuthenticationInformation(urlConnectionName);
            // Null is tested first. Information of any kind other than HTTPAuthentication or
            // OAuth2 falls through every branch, so that connection gets no record and its getters
            // return null.
            if (authenticationInformation == null)
            {
                connectionData.addConnectionData(createHTTPBasicAnonymous(urlConnectionName));
            }
            else if (authenticationInformation instanceof HTTPAuthentication)
            {
                connectionData.addConnectionData(createHTTPBasicSecured(urlConnectionName, (HTTPAuthentication)authenticationInformation));
            }
            else if (authenticationInformation instanceof OAuth2)
            {
                connectionData.addConnectionData(createOAuth(urlConnectionName, (OAuth2<?>)authenticationInformation));
            }
        }
        
        return connectionData;
    }

    //
    // Internal Support Methods
    //
    
    private static ProfileConnectionData.ConnectionData createHTTPBasicAnonymous(String connectionName)
    {
        return new ProfileConnectionData.ConnectionData(connectionName, IProfileConnectionData.ConnectionType.HTTP_BASIC, IProfileConnectionData.ConnectionSecurity.ANONYMOUS, null, null);
    }
    
    private static ProfileConnectionData.ConnectionData createHTTPBasicSecured(String connectionName, HTTPAuthentication httpAuthentication)
    {
        Map<String, String> customAuthHeaders = httpAuthentication.getCustomAuthHeaders();
        // The backend id is read from the custom auth headers under the ORACLE_MOBILE_BACKEND_ID
        // key. It is null when there is no headers map or no such entry. HTTP basic records never
        // carry an anonymous key.
        String mobileBackendId = customAuthHeaders != null ? customAuthHeaders.get(ORACLE_MOBILE_BACKEND_ID) : null;
        return new ProfileConnectionData.ConnectionData(connectionName, IProfileConnectionData.ConnectionType.HTTP_BASIC, IProfileConnectionData.ConnectionSecurity.SECURED, mobileBackendId, null);
    }

    private static ProfileConnectionData.ConnectionData createOAuth(String connectionName, OAuth2<?> oAuth2)
    {
        // Client-credentials OAuth counts as anonymous: its client secret is stored as the
        // anonymous key and its security is ANONYMOUS. Any other OAuth2 kind is SECURED and has no
        // key. In both cases the client id becomes the mobile backend id. For example, client
        // credentials with id c and secret s yield OAUTH, ANONYMOUS, c, s.
        boolean anonymous          = oAuth2 instanceof OAuth2ClientCredentials;
        String  mobileBackendId    = oAuth2.getClientId();
        String  anonymousKey       = anonymous ? oAuth2.getClientSecret() : null;
        IProfileConnectionData.ConnectionSecurity
                connectionSecurity = anonymous ? IProfileConnectionData.ConnectionSecurity.ANONYMOUS : IProfileConnectionData.ConnectionSecurity.SECURED;
        return new ProfileConnectionData.ConnectionData(connectionName, IProfileConnectionData.ConnectionType.OAUTH, connectionSecurity, mobileBackendId, anonymousKey);
    }

    // unreferenceable
    private ProfileConnectionUtil()
    {
        // Throwing here also stops instantiation through reflection, not only through calls from
        // inside the class.
        throw new AssertionError("Not instantiable!");
    }
}
