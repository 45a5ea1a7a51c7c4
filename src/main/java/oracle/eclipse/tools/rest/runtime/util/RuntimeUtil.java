package oracle.eclipse.tools.rest.runtime.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runtime helpers of the REST client.
 */
public final class RuntimeUtil {
    private RuntimeUtil() {
    }

    /** Logs, at FINE level, an exception that was caught and deliberately ignored. */
    public static void logIgnoredException(Logger logger, Throwable t) {
        if (logger != null && t != null) {
            logger.log(Level.FINE, "Ignored exception", t); //$NON-NLS-1$
        }
    }
}
