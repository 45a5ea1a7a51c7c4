/*
 * Implements the OAuth2 authorization code grant. addGrant builds the authorization URL with
 * client ID, redirection URI, scopes and a random state, and passes it to the login handler. It
 * parses the query of the redirection the handler returns and checks the code and state. It then
 * puts the code into the token form that OAuth2.authorize posts. validate() adds checks for both
 * URIs, and values() adds them to equality.
 */
package oracle.eclipse.tools.util.rest.client.security;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import oracle.eclipse.tools.util.rest.client.ClientUtil;
import oracle.eclipse.tools.util.rest.client.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * OAuth2 authorization code grant: the user signs in through the {@link LoginHandler}, whose redirection carries the code.
 */
public class OAuth2Code extends OAuth2<OAuth2Code> {
    public static final String GRANT_TYPE = "authorization_code"; //$NON-NLS-1$

    /** Shows the login page and returns the redirection URI that carries the code. */
    @FunctionalInterface
    public interface LoginHandler {
        /**
         * @throws InterruptedException
         *         When the user cancels the sign-in.
         */
        String login(String loginURI, String redirectionURI) throws InterruptedException;
    }

    private String authorizationURI;
    private String redirectionURI;
    /**
     * Not part of values(), so two objects that differ only in their handler are equal. clone
     * copies the reference.
     */
    private LoginHandler loginHandler;

    public static boolean supports(String grantType) {
        return GRANT_TYPE.equals(grantType);
    }

    public String getAuthorizationURI() {
        return authorizationURI;
    }

    public void setAuthorizationURI(String authorizationURI) {
        this.authorizationURI = authorizationURI;
    }

    public String getRedirectionURI() {
        return redirectionURI;
    }

    public void setRedirectionURI(String redirectionURI) {
        this.redirectionURI = redirectionURI;
    }

    public void setLoginHandler(LoginHandler loginHandler) {
        this.loginHandler = loginHandler;
    }

    @Override
    public String getName() {
        return NLS.bind(Messages.oauth2CodeName, getClientId());
    }

    @Override
    public IStatus validate() {
        IStatus status = super.validate();
        // The base checks run first, then the authorization URI must be absolute, then the
        // redirection URI must be non-empty. The first failure is returned.
        return !status.isOK() ? status : !isAbsolute(authorizationURI) ? error(Messages.missingAuthorizationURI)
                : isEmpty(redirectionURI) ? error(Messages.missingRedirectionURI) : Status.OK_STATUS;
    }

    @Override
    protected void addGrant(Map<String, String> form, IProgressMonitor monitor) throws Exception {
        // Checked before any query or state is built.
        if (loginHandler == null) {
            throw new IllegalStateException(Messages.noLoginHandler);
        }
        Map<String, String> query = new LinkedHashMap<>();
        query.put("response_type", "code"); //$NON-NLS-1$ //$NON-NLS-2$
        query.put("client_id", getClientId()); //$NON-NLS-1$
        query.put("redirect_uri", redirectionURI); //$NON-NLS-1$
        if (!getScopes().isEmpty()) {
            query.put("scope", String.join(" ", getScopes())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // A new random value for each sign-in, compared below with the state that comes back in
        // the redirection.
        String state = UUID.randomUUID().toString();
        query.put("state", state); //$NON-NLS-1$
        // The separator depends on the existing query: "/authorize?x=1" becomes
        // "/authorize?x=1&response_type=code&…", and "/authorize" becomes
        // "/authorize?response_type=code&…".
        String returned = loginHandler.login(authorizationURI + (authorizationURI.indexOf('?') < 0 ? '?' : '&') + ClientUtil.formEncode(query),
                redirectionURI);
        if (returned == null) {
            // A null return counts as a cancel, matching the InterruptedException contract of
            // computeHeaders.
            throw new InterruptedException();
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        // Only the query is read, so parameters in a fragment are not seen.
        String rawQuery = URI.create(returned).getRawQuery();
        // With no query the loop does not run, so code stays null and the check below fails.
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) { //$NON-NLS-1$
            String[] nv = parameter.split("=", 2); //$NON-NLS-1$
            // The limit of 2 keeps later '=' signs in the value: "a=b=c" gives a → "b=c". A name
            // without '=' gets "". For a repeated name, the last value wins.
            parameters.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8), nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : ""); //$NON-NLS-1$
        }
        String code = parameters.get("code"); //$NON-NLS-1$
        // A redirection without a state parameter is accepted, but one that carries a different
        // state is rejected.
        if (code == null || parameters.containsKey("state") && !state.equals(parameters.get("state"))) { //$NON-NLS-1$ //$NON-NLS-2$
            throw new IllegalStateException(NLS.bind(Messages.noAuthorizationCode, returned));
        }
        form.put("grant_type", GRANT_TYPE); //$NON-NLS-1$
        form.put("code", code); //$NON-NLS-1$
        // The token request repeats the redirection URI sent to the authorization endpoint, as RFC
        // 6749 requires.
        form.put("redirect_uri", redirectionURI); //$NON-NLS-1$
    }

    @Override
    protected List<Object> values() {
        List<Object> values = new ArrayList<>(super.values());
        // Changing either URI changes values(), so OAuth2.isAuthorized no longer accepts a token
        // granted before the change.
        values.addAll(Arrays.asList(authorizationURI, redirectionURI));
        return values;
    }
}
