package oracle.eclipse.tools.rest.runtime.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Connection URIs name an application URL connection: <code>connection://&lt;encoded name&gt;[/path][?query]</code>.
 * The name is the authority, so relative paths resolve below it.
 */
public final class ConnectionURIUtil {
    private static final String PREFIX = "connection://"; //$NON-NLS-1$

    private ConnectionURIUtil() {
    }

    public static boolean isConnectionURI(String address) {
        return address != null && address.regionMatches(true, 0, PREFIX, 0, PREFIX.length()) && address.length() > PREFIX.length();
    }

    /**
     * @return <code>{name, rest}</code> where rest is what follows the name (path, query, fragment, possibly empty), or an empty
     *         array when the address is not a connection URI.
     */
    public static String[] parseConnectionURI(String address) {
        if (!isConnectionURI(address)) {
            return StringUtil.EMPTY_STRING_ARRAY;
        }
        String s = address.substring(PREFIX.length());
        int end = 0;
        while (end < s.length() && "/?#".indexOf(s.charAt(end)) < 0) { //$NON-NLS-1$
            end++;
        }
        return new String[] { URLDecoder.decode(s.substring(0, end), StandardCharsets.UTF_8), s.substring(end) };
    }

    public static String toConnectionURIString(String connectionName) {
        return PREFIX + URLEncoder.encode(connectionName, StandardCharsets.UTF_8).replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
