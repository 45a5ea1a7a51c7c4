package oracle.eclipse.tools.rest.runtime.util;

import java.text.Collator;
import java.util.List;

/**
 * String helpers of the REST client runtime.
 */
public final class StringUtil {
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** @return <code>null</code> for an empty string, otherwise the string itself. */
    public static String toNotEmptyString(String s) {
        return isEmpty(s) ? null : s;
    }

    public static String toNotNullString(String s) {
        return s == null ? "" : s; //$NON-NLS-1$
    }

    /** @return the trimmed string, <code>null</code> when it is null or blank. */
    public static String toTrimmedString(String s) {
        return s == null ? null : toNotEmptyString(s.trim());
    }

    public static String requireNonEmpty(String s) {
        if (isEmpty(s)) {
            throw new IllegalArgumentException("Empty string"); //$NON-NLS-1$
        }
        return s;
    }

    /** Sorts the list in place with the default locale's collator and returns it. */
    public static List<String> collatorSort(List<String> list) {
        list.sort(Collator.getInstance());
        return list;
    }
}
