/*
 * Implements the OAuth2 client credentials grant, which needs no user interaction. addGrant only
 * sets grant_type. OAuth2.authorize then adds the client authentication and scopes, and posts the
 * form to the token endpoint.
 */
package oracle.eclipse.tools.util.rest.client.security;

import java.util.Map;

import oracle.eclipse.tools.util.rest.client.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * OAuth2 client credentials grant.
 */
public class OAuth2ClientCredentials extends OAuth2<OAuth2ClientCredentials> {
    public static final String GRANT_TYPE = "client_credentials"; //$NON-NLS-1$

    /**
     * Exact, case-sensitive match; null gives false.
     */
    public static boolean supports(String grantType) {
        return GRANT_TYPE.equals(grantType);
    }

    @Override
    public String getName() {
        return NLS.bind(Messages.oauth2ClientCredentialsName, getClientId());
    }

    @Override
    protected void addGrant(Map<String, String> form, IProgressMonitor monitor) {
        form.put("grant_type", GRANT_TYPE); //$NON-NLS-1$
    }
}
