/*
 * Builds the headers for HTTP Basic authentication and adds optional custom headers. The custom
 * headers are kept in the inherited data map, so the base copy() duplicates them and the base
 * values() compares them. Username, password and the Basic flag are plain fields that values()
 * appends for equality. validate() requires a username only when the Basic header is sent.
 */
package oracle.eclipse.tools.util.rest.client.security;

import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.util.rest.client.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * HTTP Basic authentication, with optional custom headers (kept as data <code>customAuthHeaders</code>).
 */
public class HTTPAuthentication extends AuthenticationInformation {
    /**
     * Key into the inherited data map.
     */
    private static final String CUSTOM_AUTH_HEADERS = "customAuthHeaders"; //$NON-NLS-1$
    private String username;
    private String password;
    /**
     * Defaults to true. When false, computeHeaders returns only the custom headers and validate()
     * accepts an empty username.
     */
    private boolean includeBasicAuthHeader = true;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isIncludeBasicAuthHeader() {
        return includeBasicAuthHeader;
    }

    public void setIncludeBasicAuthHeader(boolean includeBasicAuthHeader) {
        this.includeBasicAuthHeader = includeBasicAuthHeader;
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getCustomAuthHeaders() {
        // Returns the stored map itself, so edits to it change this object. Returns null when the
        // headers were never set or were set to null, because setData removes the key on null.
        return (Map<String, String>) getData(CUSTOM_AUTH_HEADERS);
    }

    public void setCustomAuthHeaders(Map<String, String> customAuthHeaders) {
        setData(CUSTOM_AUTH_HEADERS, customAuthHeaders);
    }

    @Override
    public String getName() {
        return NLS.bind(Messages.httpAuthenticationName, username);
    }

    @Override
    public IStatus validate() {
        // && binds before ?:, so the username is checked only when the Basic header is included.
        return includeBasicAuthHeader && isEmpty(username) ? error(Messages.missingUsername) : Status.OK_STATUS;
    }

    @Override
    public Map<String, String> computeHeaders(HttpClient client, IProgressMonitor monitor) {
        Map<String, String> headers = new LinkedHashMap<>();
        if (includeBasicAuthHeader) {
            // A null password becomes empty. For example, user "user" with password "pw" gives
            // "user:pw", which is sent as "Basic dXNlcjpwdw==".
            String credentials = username + ':' + (password == null ? "" : password); //$NON-NLS-1$
            headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (getCustomAuthHeaders() != null) {
            // Added after the Basic header, so a custom "Authorization" entry replaces it.
            headers.putAll(getCustomAuthHeaders());
        }
        return headers;
    }

    @Override
    protected List<Object> values() {
        // Copied into a new list because the base returns an immutable List.of.
        List<Object> values = new ArrayList<>(super.values());
        values.addAll(Arrays.asList(username, password, includeBasicAuthHeader));
        return values;
    }
}
