/*
 * Stores connection settings keyed by connection name and answers the IProfileConnectionData
 * lookups from that map. Callers build ConnectionData records, add them with addConnectionData,
 * then query the type, security, mobile backend id or anonymous key by name. Each getter reads the
 * same map and returns null for a name that was never added.
 */
package oracle.eclipse.tools.ide.rest.profile;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import oracle.eclipse.tools.util.rest.profile.IProfileConnectionData;

public class ProfileConnectionData implements IProfileConnectionData
{
    /**
     * The data object for a single connection name (specified by the {@link #connectionName})
     *
     */
    public static class ConnectionData
    {
        public final String                   connectionName;
        public final ConnectionType           connectionType;
        public final ConnectionSecurity       connectionSecurity;
        public final String                   mobileBackendId;
        public final String                   anonymousKey;
        
        /**
         * connectionName, connectionType and connectionSecurity must be non-null, or a
         * NullPointerException is thrown here. mobileBackendId and anonymousKey may be null;
         * ProfileConnectionUtil passes null for both when it builds an anonymous HTTP basic
         * record.
         */
        public ConnectionData(String connectionName, ConnectionType connectionType, ConnectionSecurity connectionSecurity, String mobileBackendId, String anonymousKey)
        {
            this.connectionName     = Objects.requireNonNull(connectionName);
            this.connectionType     = Objects.requireNonNull(connectionType);
            this.connectionSecurity = Objects.requireNonNull(connectionSecurity);
            this.mobileBackendId    = mobileBackendId;
            this.anonymousKey       = anonymousKey;
        }
    }
    
    //
    // ProfileConnectionData internal storage and state
    //
    
    Map<String, ConnectionData> data = new HashMap<>();
    
    //
    // Constructor
    //
    
    public ProfileConnectionData()
    {
        
    }
    
    //
    // ProfileConnectionData API
    //
    
    public void addConnectionData(ProfileConnectionData.ConnectionData connectionData)
    {
        // A null record is rejected before the map is touched, so every stored value has a
        // non-null name, type and security.
        Objects.requireNonNull(connectionData);
        // A second record with the same connection name replaces the earlier one, so the last one
        // added wins.
        data.put(connectionData.connectionName, connectionData);
    }
    
    //
    // IProfileConnectionData Implementation
    //
    
    @Override
    public ConnectionType getConnectionType(String connectionName)
    {
        // A name that was never added, including null, finds no record, so null is returned
        // instead of a type; the other getters follow the same rule.
        ConnectionData connectionData = data.get(connectionName);
        return connectionData == null ? null : connectionData.connectionType;
    }

    @Override
    public ConnectionSecurity getConnectionSecurity(String connectionName)
    {
        ConnectionData connectionData = data.get(connectionName);
        return connectionData == null ? null : connectionData.connectionSecurity;
    }

    @Override
    public String getMobileBackendId(String connectionName)
    {
        ConnectionData connectionData = data.get(connectionName);
        return connectionData == null ? null : connectionData.mobileBackendId;
    }

    @Override
    public String getAnonymousAccessKey(String connectionName)
    {
        ConnectionData connectionData = data.get(connectionName);
        return connectionData == null ? null : connectionData.anonymousKey;
    }
}
