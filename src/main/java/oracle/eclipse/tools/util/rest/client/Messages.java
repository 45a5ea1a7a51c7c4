/*
 * Holds the localized texts of the REST client and its authentication classes. The static
 * initializer has Eclipse NLS fill each public static String field from the message bundle named
 * after this class, matching bundle keys to field names. Callers read the fields directly, and
 * NLS.bind inserts arguments into some of them.
 */
package oracle.eclipse.tools.util.rest.client;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the REST client and its authentication.
 */
@SuppressWarnings("nls")
public class Messages extends NLS {
    public static String emptyAddress;
    public static String unknownConnection;
    public static String notAbsoluteAddress;
    public static String invalidAddress;
    public static String missingUsername;
    public static String missingClientId;
    public static String missingAccessTokenURI;
    public static String missingAuthorizationURI;
    public static String missingRedirectionURI;
    public static String missingTenant;
    /**
     * The four name texts are passed to NLS.bind with the user name or client ID as the argument.
     */
    public static String httpAuthenticationName;
    public static String oauth2CodeName;
    public static String oauth2PasswordName;
    public static String oauth2ClientCredentialsName;
    public static String noLoginHandler;
    public static String tokenRequestFailed;
    public static String noAuthorizationCode;
    public static String inputNone;
    public static String inputBody;
    public static String inputRepresentation;
    public static String outputNone;
    public static String outputRepresentation;
    public static String outputRedirection;

    static {
        // Runs once at class initialization, so every field is filled before any caller can read
        // it.
        NLS.initializeMessages(Messages.class.getName(), Messages.class);
    }

    /**
     * No instances are made; only the static fields are used.
     */
    private Messages() {
    }
}
