package oracle.eclipse.tools.rest.runtime.address;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Address helpers working on plain strings, so that <code>{var}</code> templates and connection URIs are accepted.
 */
public final class AddressUtil {
    private static final Pattern SCHEME = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*):"); //$NON-NLS-1$
    private static final Pattern VARIABLE = Pattern.compile("\\{([^{}]*)\\}"); //$NON-NLS-1$
    private static final String ALLOWED = "-._~:/@!$&'()*+,;=[]{}"; //$NON-NLS-1$

    private AddressUtil() {
    }

    /** @return the scheme of the address, or <code>null</code> when it has none. */
    public static String getScheme(String address) {
        Matcher m = address == null ? null : SCHEME.matcher(address);
        return m != null && m.find() ? m.group(1) : null;
    }

    /** @return the names of the <code>{name}</code> templates, in address order, duplicates kept. */
    public static List<String> getVariables(String address) {
        List<String> variables = new ArrayList<>();
        if (address != null) {
            Matcher m = VARIABLE.matcher(address);
            while (m.find()) {
                variables.add(m.group(1));
            }
        }
        return variables;
    }

    /** @return <code>{path, query, fragment}</code>, undecoded; the missing parts are <code>null</code>. */
    public static String[] parsePath(String address) {
        String path = address == null ? "" : address; //$NON-NLS-1$
        String query = null;
        String fragment = null;
        int i = path.indexOf('#');
        if (i >= 0) {
            fragment = path.substring(i + 1);
            path = path.substring(0, i);
        }
        i = path.indexOf('?');
        if (i >= 0) {
            query = path.substring(i + 1);
            path = path.substring(0, i);
        }
        return new String[] { path, query, fragment };
    }

    /** Splits a path on <code>/</code>, dropping empty segments. */
    public static String[] splitSegments(String path) {
        return path == null ? new String[0] : Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new); //$NON-NLS-1$
    }

    public static String combineSegments(String[] segments) {
        return String.join("/", segments); //$NON-NLS-1$
    }

    /** @return the <code>scheme://authority</code> prefix of the address, empty when it has no scheme. */
    public static String getSchemeAuthority(String address) {
        String scheme = getScheme(address);
        if (scheme == null) {
            return ""; //$NON-NLS-1$
        }
        int start = scheme.length() + 1;
        if (address.startsWith("//", start)) { //$NON-NLS-1$
            start += 2;
            while (start < address.length() && "/?#".indexOf(address.charAt(start)) < 0) { //$NON-NLS-1$
                start++;
            }
        }
        return address.substring(0, start);
    }

    /** @return <code>{path, query, fragment}</code>, percent-decoded; missing parts are empty strings. */
    public static String[] decodePath(String path) {
        String[] parts = parsePath(path);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = decode(parts[i]);
        }
        return parts;
    }

    /** Percent-encodes the parts and joins them as <code>path[?query][#fragment]</code>; the inverse of {@link #decodePath}. */
    public static String encodePath(String path, String query, String fragment) {
        StringBuilder sb = new StringBuilder(encode(path, "")); //$NON-NLS-1$
        if (query != null && !query.isEmpty()) {
            sb.append('?').append(encode(query, "?")); //$NON-NLS-1$
        }
        if (fragment != null && !fragment.isEmpty()) {
            sb.append('#').append(encode(fragment, "?#")); //$NON-NLS-1$
        }
        return sb.toString();
    }

    private static String encode(String s, String alsoAllowed) {
        StringBuilder sb = new StringBuilder();
        if (s != null) {
            for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
                char c = (char) (b & 0xff);
                if (c < 128 && (Character.isLetterOrDigit(c) || ALLOWED.indexOf(c) >= 0 || alsoAllowed.indexOf(c) >= 0)) {
                    sb.append(c);
                }
                else {
                    sb.append('%').append(String.format("%02X", b & 0xff)); //$NON-NLS-1$
                }
            }
        }
        return sb.toString();
    }

    private static String decode(String s) {
        if (s == null) {
            return ""; //$NON-NLS-1$
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length();) {
            if (s.charAt(i) == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            }
            else {
                int end = s.offsetByCodePoints(i, 1);
                out.writeBytes(s.substring(i, end).getBytes(StandardCharsets.UTF_8));
                i = end;
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
