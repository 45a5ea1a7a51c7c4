/*
 * Holds a parsed RAML document: its base URI, its whole YAML map, and its top-level resources,
 * which RamlParser adds straight into the package-private list before returning it.
 */
package oracle.eclipse.tools.rest.raml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A parsed RAML document: its base URI, top-level resources and the whole YAML tree.
 */
public class Raml {
	private final Value<String> baseUri;
	private final Map<?, ?> properties;
	final List<Resource> resources = new ArrayList<>();
	private boolean disposed;

	Raml(String baseUri, Map<?, ?> properties) {
		this.baseUri = new Value<>(baseUri);
		this.properties = properties;
	}

	public Value<String> getBaseUri() {
		return baseUri;
	}

	public List<Resource> getResources() {
		return resources;
	}

	public Map<?, ?> getProperties() {
		return properties;
	}

	/**
	 * Empties the resource list, which getResources also returns, but keeps the YAML map.
	 */
	public void dispose() {
		resources.clear();
		disposed = true;
	}

	public boolean disposed() {
		return disposed;
	}
}
