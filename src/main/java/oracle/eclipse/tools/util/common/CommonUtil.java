package oracle.eclipse.tools.util.common;

import java.util.Collection;
import java.util.List;

import oracle.eclipse.tools.common.NameValuePair;
import oracle.eclipse.tools.common.NamedObject;

/**
 * Utilities of the common model.
 */
public final class CommonUtil {
	private CommonUtil() {
	}

	/**
	 * @return the name of a named object such as a type or an attribute, or null
	 */
	public static String getName(NamedObject namedObject) {
		return namedObject != null ? namedObject.getName() : null;
	}

	/**
	 * Adds the names of the pairs to names and their values to values; a null collection or a null
	 * name or value is skipped.
	 */
	public static void collectNamesAndValues(List<? extends NameValuePair> pairs, Collection<String> names,
		Collection<String> values) {
		for (NameValuePair pair : pairs) {
			if (names != null && pair.getName() != null) {
				names.add(pair.getName());
			}
			if (values != null && pair.getValue() != null) {
				values.add(pair.getValue());
			}
		}
	}
}
