package oracle.eclipse.tools.rest.raml;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.AbstractConstruct;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.ScalarNode;

/**
 * Reads a RAML 0.8 or 1.0 document (YAML with a "#%RAML" first line) into {@link Raml}.
 */
public final class RamlParser {
	private RamlParser() {
	}

	/**
	 * Parses the UTF-8 text; throws when it is not a RAML document.
	 */
	public static Raml parse(InputStream in) throws Exception {
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		if (!text.stripLeading().startsWith("#%RAML")) { //$NON-NLS-1$
			throw new IllegalArgumentException("The content is not a RAML document: it must start with #%RAML."); //$NON-NLS-1$
		}
		Object document = new Yaml(new RamlConstructor()).load(text);
		Map<?, ?> map = document instanceof Map ? (Map<?, ?>)document : Collections.emptyMap();
		Object baseUri = map.get("baseUri"); //$NON-NLS-1$
		Raml raml = new Raml(baseUri != null ? baseUri.toString() : "", map); //$NON-NLS-1$
		addResources(raml, map, raml.resources);
		return raml;
	}

	private static void addResources(Object parent, Map<?, ?> map, List<Resource> resources) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			String key = String.valueOf(entry.getKey());
			Map<?, ?> value = entry.getValue() instanceof Map ? (Map<?, ?>)entry.getValue() : Collections.emptyMap();
			if (key.startsWith("/")) { //$NON-NLS-1$
				Resource resource = new Resource(parent, key);
				resources.add(resource);
				addResources(resource, value, resource.resources);
			} else if (parent instanceof Resource) {
				for (MethodType type : MethodType.values()) {
					if (type.name().toLowerCase(Locale.ENGLISH).equals(key)) {
						((Resource)parent).methods.add(new Method((Resource)parent, type, value));
					}
				}
			}
		}
	}

	/**
	 * Safe YAML loading that keeps a RAML tag such as "!include file" as its plain text.
	 */
	private static final class RamlConstructor extends SafeConstructor {
		RamlConstructor() {
			super(new LoaderOptions());
			yamlConstructors.put(null, new AbstractConstruct() {
				@Override
				public Object construct(Node node) {
					return node instanceof ScalarNode ? ((ScalarNode)node).getValue() : null;
				}
			});
		}
	}
}
