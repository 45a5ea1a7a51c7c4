package oracle.eclipse.tools.adf.dtrt.util;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;

/**
 * The web service security policies attached to a connection, read as interpreters over a context.
 */
public interface IOWSMPolicyAgent {
    /** Computes a value in a context. */
    interface IInterpreter {
        Object interpret(IOEPEContext context);
    }

    /** The HTTP Basic settings of the policy. */
    interface IHTTPBasicInterpreter {
        /** @return the interpreter of the Boolean "include the basic authorization header". */
        IInterpreter getIncludeBasicAuthHeader();
    }

    /** @return the interpreter of the Boolean "a policy is enabled". */
    IInterpreter isOWSMPolicyEnabled();

    IHTTPBasicInterpreter getHTTPBasicInterpreter();
}
