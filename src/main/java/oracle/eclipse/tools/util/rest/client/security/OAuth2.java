package oracle.eclipse.tools.util.rest.client.security;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.util.rest.client.ClientUtil;
import oracle.eclipse.tools.util.rest.client.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * OAuth2 (RFC 6749) sign-in: a grant obtains an access token from the token endpoint, and requests carry it as Bearer token.
 * The obtained authorization is shared by the copies of this object with the same settings, and kept between requests when
 * {@link #setCacheAuthorization(boolean) cached}.
 */
public abstract class OAuth2<T extends OAuth2<T>> extends AuthenticationInformation {
    /** The authorization obtained from the token endpoint. */
    private static final class Authorization {
        String accessToken;
        long expiresAt;
        /** The settings the token was granted for; a copy with other settings does not use it. */
        List<Object> grantedFor;
    }

    private String clientId;
    private String clientSecret;
    private String accessTokenURI;
    private String logoutURI;
    private Collection<String> scopes = new LinkedHashSet<>();
    private String multiTenantHeaderName;
    private String tenant;
    private boolean includeBasicAuthorization = true;
    private boolean cacheAuthorization = true;
    private Map<String, String> customAuthHeaders;
    private Authorization authorization = new Authorization();

    /** Adds the grant parameters of the token request, signing in first when the grant needs it. */
    protected abstract void addGrant(Map<String, String> form, IProgressMonitor monitor) throws Exception;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getAccessTokenURI() {
        return accessTokenURI;
    }

    public void setAccessTokenURI(String accessTokenURI) {
        this.accessTokenURI = accessTokenURI;
    }

    public String getLogoutURI() {
        return logoutURI;
    }

    public void setLogoutURI(String logoutURI) {
        this.logoutURI = logoutURI;
    }

    /** @return the live, modifiable scopes. */
    public Collection<String> getScopes() {
        return scopes;
    }

    public String getMultiTenantHeaderName() {
        return multiTenantHeaderName;
    }

    public void setMultiTenantHeaderName(String multiTenantHeaderName) {
        this.multiTenantHeaderName = multiTenantHeaderName;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public boolean isIncludeBasicAuthorization() {
        return includeBasicAuthorization;
    }

    /** @param includeBasicAuthorization <code>true</code> to authenticate the client with HTTP Basic, else with form fields. */
    public void setIncludeBasicAuthorization(boolean includeBasicAuthorization) {
        this.includeBasicAuthorization = includeBasicAuthorization;
    }

    public void setCacheAuthorization(boolean cacheAuthorization) {
        this.cacheAuthorization = cacheAuthorization;
    }

    public Map<String, String> getCustomAuthHeaders() {
        return customAuthHeaders;
    }

    public void setCustomAuthHeaders(Map<String, String> customAuthHeaders) {
        this.customAuthHeaders = customAuthHeaders;
    }

    /** @return <code>true</code> when an access token is held and not expired. */
    public boolean isAuthorized() {
        return authorization.accessToken != null && (authorization.expiresAt == 0 || System.currentTimeMillis() < authorization.expiresAt)
                && values().equals(authorization.grantedFor);
    }

    /** @return the held access token, or <code>null</code>. */
    public String getAccessToken() {
        return authorization.accessToken;
    }

    /** @return the expiry time of the held token in milliseconds, 0 when unknown or none is held. */
    public long getAuthorizationExpiry() {
        return authorization.expiresAt;
    }

    /** Drops the held access token. */
    public void clearAuthorization() {
        authorization.accessToken = null;
        authorization.expiresAt = 0;
    }

    @Override
    public void dispose() {
        clearAuthorization();
        super.dispose();
    }

    @Override
    public IStatus validate() {
        if (isEmpty(clientId)) {
            return error(Messages.missingClientId);
        }
        if (!isAbsolute(accessTokenURI)) {
            return error(Messages.missingAccessTokenURI);
        }
        if (multiTenantHeaderName != null && isEmpty(tenant)) {
            return error(Messages.missingTenant);
        }
        return Status.OK_STATUS;
    }

    static boolean isAbsolute(String uri) {
        try {
            return !isEmpty(uri) && new URI(uri).isAbsolute();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Map<String, String> computeHeaders(HttpClient client, IProgressMonitor monitor) throws Exception {
        if (!cacheAuthorization || !isAuthorized()) {
            authorize(client, monitor);
        }
        Map<String, String> headers = extraHeaders();
        headers.put("Authorization", "Bearer " + authorization.accessToken); //$NON-NLS-1$ //$NON-NLS-2$
        return headers;
    }

    /** The multi-tenant and custom headers, sent with the token and the resource requests. */
    private Map<String, String> extraHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        if (!isEmpty(multiTenantHeaderName) && !isEmpty(tenant)) {
            headers.put(multiTenantHeaderName, tenant);
        }
        if (customAuthHeaders != null) {
            headers.putAll(customAuthHeaders);
        }
        return headers;
    }

    /**
     * Obtains a new access token from the token endpoint.
     * 
     * @throws InterruptedException
     *         When the sign-in is canceled.
     */
    public void authorize(HttpClient client, IProgressMonitor monitor) throws Exception {
        // A copy whose settings changed gets its own authorization, and the others keep theirs.
        if (authorization.accessToken != null && !values().equals(authorization.grantedFor)) {
            authorization = new Authorization();
        }
        clearAuthorization();
        Map<String, String> form = new LinkedHashMap<>();
        addGrant(form, monitor);
        if (!scopes.isEmpty()) {
            form.put("scope", String.join(" ", scopes)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(accessTokenURI))
                .header("Content-Type", "application/x-www-form-urlencoded").header("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        if (includeBasicAuthorization) {
            String credentials = clientId + ':' + (clientSecret == null ? "" : clientSecret); //$NON-NLS-1$
            builder.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
            form.put("client_id", clientId); //$NON-NLS-1$
            if (clientSecret != null) {
                form.put("client_secret", clientSecret); //$NON-NLS-1$
            }
        }
        extraHeaders().forEach(builder::header);
        builder.POST(HttpRequest.BodyPublishers.ofString(ClientUtil.formEncode(form)));
        HttpResponse<String> response = ClientUtil.send(client, builder.build(), HttpResponse.BodyHandlers.ofString(), monitor);
        JsonObject json = null;
        try {
            JsonElement element = JsonParser.parseString(response.body());
            json = element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            // Not JSON: the body is reported below.
        }
        if (response.statusCode() / 100 != 2 || json == null || !json.has("access_token")) { //$NON-NLS-1$
            String reason = json != null && json.has("error") //$NON-NLS-1$
                    ? json.get("error").getAsString() + (json.has("error_description") ? ": " + json.get("error_description").getAsString() : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    : response.body();
            throw new IOException(NLS.bind(Messages.tokenRequestFailed, new Object[] { accessTokenURI, response.statusCode(), reason }));
        }
        authorization.accessToken = json.get("access_token").getAsString(); //$NON-NLS-1$
        authorization.grantedFor = values();
        authorization.expiresAt = json.has("expires_in") ? System.currentTimeMillis() + 1000L * json.get("expires_in").getAsLong() : 0; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @SuppressWarnings("unchecked")
    @Override
    public T copy() {
        OAuth2<T> copy = (OAuth2<T>) super.copy();
        copy.scopes = new LinkedHashSet<>(scopes);
        copy.customAuthHeaders = customAuthHeaders == null ? null : new LinkedHashMap<>(customAuthHeaders);
        return (T) copy;
    }

    @Override
    protected List<Object> values() {
        List<Object> values = new ArrayList<>(super.values());
        values.addAll(Arrays.asList(clientId, clientSecret, accessTokenURI, logoutURI, new ArrayList<>(scopes), multiTenantHeaderName,
                tenant, includeBasicAuthorization, cacheAuthorization, customAuthHeaders));
        return values;
    }
}
