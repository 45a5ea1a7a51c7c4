package oracle.eclipse.tools.rest.raml;

import java.util.ArrayList;
import java.util.List;

/**
 * A RAML resource: its relative URI, its methods and its nested resources.
 */
public class Resource {
	private final Object parent;
	private final Value<String> uri;
	final List<Method> methods = new ArrayList<>();
	final List<Resource> resources = new ArrayList<>();

	Resource(Object parent, String uri) {
		this.parent = parent;
		this.uri = new Value<>(uri);
	}

	/**
	 * The parent resource, or the {@link Raml} for a top-level resource.
	 */
	public Object parent() {
		return parent;
	}

	public Value<String> getUri() {
		return uri;
	}

	public List<Method> getMethods() {
		return methods;
	}

	public List<Resource> getResources() {
		return resources;
	}
}
