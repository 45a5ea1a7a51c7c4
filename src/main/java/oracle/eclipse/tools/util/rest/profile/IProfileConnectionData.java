package oracle.eclipse.tools.util.rest.profile;

/**
 * The connections of an application as profile generators need them.
 */
public interface IProfileConnectionData {
    enum ConnectionType {
        HTTP_BASIC, OAUTH
    }

    enum ConnectionSecurity {
        ANONYMOUS, SECURED
    }

    ConnectionType getConnectionType(String connectionName);

    ConnectionSecurity getConnectionSecurity(String connectionName);

    String getMobileBackendId(String connectionName);

    String getAnonymousAccessKey(String connectionName);
}
