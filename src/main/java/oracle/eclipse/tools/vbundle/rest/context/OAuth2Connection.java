/*
 * Presents an OAuth2 authentication setting of the REST client as an OAuth2 connection of a
 * connection context, reading every value from the wrapped object at call time. The grant type
 * follows the runtime class of that object, and toRESTGrantType maps it back to the grant type
 * strings of the security classes. Equality and hash code come from the wrapped object, so
 * adapters over equal settings are equal.
 */
package oracle.eclipse.tools.vbundle.rest.context;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.context.typed.IConnectionContext;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.util.rest.client.security.OAuth2;
import oracle.eclipse.tools.util.rest.client.security.OAuth2ClientCredentials;
import oracle.eclipse.tools.util.rest.client.security.OAuth2Code;
import oracle.eclipse.tools.util.rest.client.security.OAuth2Password;

/**
 * Read-only adapter exposing an OAuth2 authentication as an OAuth2 login connection; descriptors are not supported.
 */
class OAuth2Connection implements IConnectionContext.IOAuth2Connection {
    private final OAuth2<?> oauth2;

    OAuth2Connection(OAuth2<?> oauth2) {
        // Non-null is required here, which is why equals() can dereference the field without a check.
        this.oauth2 = Objects.requireNonNull(oauth2);
    }

    /**
     * @return the grant type of the connection as the <code>supports</code> methods of {@link OAuth2Code},
     *         {@link OAuth2Password} and {@link OAuth2ClientCredentials} accept it, or <code>null</code> when it has none.
     */
    static String toRESTGrantType(IConnectionContext.IOAuth2Connection connection) {
        GrantType grantType = connection.getGrantType();
        // For example, a connection whose grant type is PASSWORD gives "password". A null grant
        // type, or any value other than the three tested, gives null.
        return grantType == GrantType.AUTHORIZATION_CODE ? OAuth2Code.GRANT_TYPE
                : grantType == GrantType.PASSWORD ? OAuth2Password.GRANT_TYPE
                        : grantType == GrantType.CLIENT_CREDENTIALS ? OAuth2ClientCredentials.GRANT_TYPE : null;
    }

    @Override
    public IDescriptor getTypeDescriptor() {
        throw new UnsupportedOperationException();
    }

    public IDescriptor getDescriptor() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int hashCode() {
        // Delegating keeps hashCode consistent with equals, which compares the wrapped objects.
        return oauth2.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OAuth2Connection && oauth2.equals(((OAuth2Connection) obj).oauth2);
    }

    @Override
    public GrantType getGrantType() {
        // Any OAuth2 that is neither an OAuth2Code nor an OAuth2Password is reported as
        // CLIENT_CREDENTIALS, so toRESTGrantType on this adapter always picks one of the three
        // constants.
        return oauth2 instanceof OAuth2Code ? GrantType.AUTHORIZATION_CODE
                : oauth2 instanceof OAuth2Password ? GrantType.PASSWORD : GrantType.CLIENT_CREDENTIALS;
    }

    @Override
    public String getClientId() {
        return oauth2.getClientId();
    }

    @Override
    public String getClientSecret() {
        return oauth2.getClientSecret();
    }

    @Override
    public String getAuthorizationEndpoint() {
        // Only the authorization code grant has an authorization endpoint. Other grants give null,
        // and the redirect endpoint below works the same way.
        return oauth2 instanceof OAuth2Code ? ((OAuth2Code) oauth2).getAuthorizationURI() : null;
    }

    @Override
    public String getTokenEndpoint() {
        return oauth2.getAccessTokenURI();
    }

    @Override
    public String getRedirectEndpoint() {
        return oauth2 instanceof OAuth2Code ? ((OAuth2Code) oauth2).getRedirectionURI() : null;
    }

    @Override
    public String getLogoutURL() {
        return oauth2.getLogoutURI();
    }

    @Override
    public Collection<String> getScopes() {
        return oauth2.getScopes();
    }

    @Override
    public String getMultiTenantHeaderName() {
        return oauth2.getMultiTenantHeaderName();
    }

    @Override
    public boolean isIncludeBasicAuthHeader() {
        // The interface's basic auth header flag is read from the inherited
        // isIncludeBasicAuthorization.
        return oauth2.isIncludeBasicAuthorization();
    }

    @Override
    public Map<String, String> getCustomAuthHeaders() {
        return oauth2.getCustomAuthHeaders();
    }
}
