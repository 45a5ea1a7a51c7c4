package oracle.eclipse.tools.adf.dtrt.util;

/**
 * A named URL connection of an application.
 */
public interface IURLConnection {
    /** The security settings of a connection. */
    interface ISecurity {
        /** @return the policy agent, or <code>null</code>. */
        IOWSMPolicyAgent getOWSMPolicyAgent();
    }

    String getName();

    String getURL();

    ISecurity getSecurity();
}
