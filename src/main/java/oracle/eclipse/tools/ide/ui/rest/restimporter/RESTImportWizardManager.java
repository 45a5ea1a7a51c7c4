package oracle.eclipse.tools.ide.ui.rest.restimporter;

import java.util.HashMap;
import java.util.Map;

/**
 * The values the pages of an import wizard share, by key.
 */
public class RESTImportWizardManager {
	private final Map<String, Object> properties = new HashMap<>();

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	/**
	 * The value set for the key, or null.
	 */
	public Object getProperty(String key) {
		return properties.get(key);
	}
}
