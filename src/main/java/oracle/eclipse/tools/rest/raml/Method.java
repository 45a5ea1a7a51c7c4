package oracle.eclipse.tools.rest.raml;

import java.util.Map;

/**
 * A method of a RAML resource, with its RAML properties (headers, queryParameters, body,
 * responses...) as parsed from YAML.
 */
public class Method {
	private final Resource parent;
	private final Value<MethodType> type;
	private final Map<?, ?> properties;

	Method(Resource parent, MethodType type, Map<?, ?> properties) {
		this.parent = parent;
		this.type = new Value<>(type);
		this.properties = properties;
	}

	public Object parent() {
		return parent;
	}

	public Value<MethodType> getType() {
		return type;
	}

	public Map<?, ?> getProperties() {
		return properties;
	}
}
