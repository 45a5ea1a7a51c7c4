/*
 * Holds the username and password of the OAuth2 resource owner password grant on top of the
 * inherited OAuth2 settings. validate checks the username only after the inherited checks pass,
 * and addGrant fills the grant fields of the form map it is handed.
 */
package oracle.eclipse.tools.util.rest.client.security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.util.rest.client.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * OAuth2 resource owner password credentials grant.
 */
public class OAuth2Password extends OAuth2<OAuth2Password> {
    public static final String GRANT_TYPE = "password"; //$NON-NLS-1$
    private String username;
    private String password;

    public static boolean supports(String grantType) {
        return GRANT_TYPE.equals(grantType);
    }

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

    @Override
    public String getName() {
        // Named after the username, so password grants for different users show different names.
        return NLS.bind(Messages.oauth2PasswordName, username);
    }

    @Override
    public IStatus validate() {
        IStatus status = super.validate();
        // An error from the inherited validation takes precedence, and the missing username is
        // reported only when that status is OK. The password is not checked, so it may stay empty.
        return status.isOK() && isEmpty(username) ? error(Messages.missingUsername) : status;
    }

    @Override
    protected void addGrant(Map<String, String> form, IProgressMonitor monitor) {
        form.put("grant_type", GRANT_TYPE); //$NON-NLS-1$
        form.put("username", username); //$NON-NLS-1$
        // A null password is sent as an empty value, so the form always carries the password
        // field.
        form.put("password", password == null ? "" : password); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected List<Object> values() {
        List<Object> values = new ArrayList<>(super.values());
        // Username and password come after the inherited values, in that order.
        values.addAll(Arrays.asList(username, password));
        return values;
    }
}
