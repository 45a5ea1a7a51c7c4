package oracle.eclipse.tools.rest.raml.gen;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import oracle.eclipse.tools.common.CommonFactory;
import oracle.eclipse.tools.common.CommonPackage;
import oracle.eclipse.tools.common.NameValuePair;
import oracle.eclipse.tools.rest.api.APIFactory;
import oracle.eclipse.tools.rest.api.BodyInput;
import oracle.eclipse.tools.rest.api.HTTPMethod;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.QueryParameter;
import oracle.eclipse.tools.rest.api.Representation;
import oracle.eclipse.tools.rest.api.RepresentationInput;
import oracle.eclipse.tools.rest.api.RepresentationOutput;
import oracle.eclipse.tools.rest.api.RequestRepresentation;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.rest.gen.RESTServiceModelGenerator;
import oracle.eclipse.tools.rest.raml.Method;
import oracle.eclipse.tools.rest.raml.Raml;
import oracle.eclipse.tools.rest.raml.RamlParser;
import oracle.eclipse.tools.rest.raml.Resource;
import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.util.type.inferencer.JSONDataAnalyser;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Creates the generators that import a RAML document into a REST service model.
 */
public final class RESTModelGeneratorFactory {
	public static final RESTModelGeneratorFactory INSTANCE = new RESTModelGeneratorFactory();

	private RESTModelGeneratorFactory() {
	}

	/**
	 * The generator imports the RAML data types, and the REST API too when asked. Options:
	 * "importTypes" (a set with "restAPI" and/or "dataType"), "mergeDataTypes" (Boolean),
	 * "excludedPaths" ({@link RAMLUtil#getPath(Object)} keys left out) and "conflictOption"
	 * ("mergeOnConflict", the default, "replaceOnConflict" or "createNewMethodOnConflict") for a
	 * request whose path already has one with the same method.
	 */
	public RESTServiceModelGenerator getRAMLToRESTModelGenerator(String ramlText, Map<String, ?> options) {
		return new RAMLGenerator(ramlText, options);
	}

	@SuppressWarnings("unchecked")
	private static final class RAMLGenerator implements RESTServiceModelGenerator {
		private final String text;
		private final Set<String> importTypes;
		private final Set<String> excludedPaths;
		private final boolean mergeDataTypes;
		private final String conflictOption;
		private Domain domain;
		/**
		 * RAML type names to the types imported for them, and those declared as arrays.
		 */
		private final Map<String, Type> namedTypes = new HashMap<>();
		private final Set<String> multipleTypes = new HashSet<>();

		RAMLGenerator(String text, Map<String, ?> options) {
			this.text = text;
			Object value = options.get("importTypes"); //$NON-NLS-1$
			this.importTypes = value instanceof Set ? (Set<String>)value : Collections.emptySet();
			value = options.get("excludedPaths"); //$NON-NLS-1$
			this.excludedPaths = value instanceof Set ? (Set<String>)value : Collections.emptySet();
			this.mergeDataTypes = Boolean.TRUE.equals(options.get("mergeDataTypes")); //$NON-NLS-1$
			this.conflictOption = (String)options.get("conflictOption"); //$NON-NLS-1$
		}

		@Override
		public void generate(Root root, Domain domain, IProgressMonitor monitor) throws Exception {
			Raml raml;
			try (InputStream in = new ByteArrayInputStream(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
				raml = RamlParser.parse(in);
			}
			this.domain = domain;
			// the types come along with a REST API import too, as its representations use them
			importTypes(raml, monitor);
			if (importTypes.contains("restAPI") && raml.getResources().stream().anyMatch(this::isIncluded)) { //$NON-NLS-1$
				String baseUri = raml.getBaseUri().content();
				Object version = raml.getProperties().get("version"); //$NON-NLS-1$
				baseUri = version != null ? baseUri.replace("{version}", version.toString()) : baseUri; //$NON-NLS-1$
				baseUri = baseUri.endsWith("/") ? baseUri.substring(0, baseUri.length() - 1) : baseUri; //$NON-NLS-1$
				addResources(baseUri.isEmpty() ? root.getPaths() : findOrCreatePath(root.getPaths(), baseUri).getPaths(),
						raml.getResources());
			}
			raml.dispose();
		}

		/* Data types */

		/**
		 * Imports the RAML 1.0 "types" and the RAML 0.8 "schemas" (JSON Schemas or RAML type
		 * declarations) through a JSON Schema analysis, merged into matching domain types on demand.
		 */
		private void importTypes(Raml raml, IProgressMonitor monitor) {
			Map<String, Object> declarations = new LinkedHashMap<>();
			for (String key : new String[] { "schemas", "types" }) { //$NON-NLS-1$ //$NON-NLS-2$
				Object value = raml.getProperties().get(key);
				for (Object map : value instanceof List ? (List<Object>)value : Collections.singletonList(value)) {
					if (map instanceof Map) {
						((Map<Object, Object>)map).forEach((k, v) -> declarations.put(String.valueOf(k), v));
					}
				}
			}
			JsonObject definitions = new JsonObject();
			declarations.forEach((name, declaration) -> definitions.add(name, toSchema(declaration)));
			JSONDataAnalyser analyser = new JSONDataAnalyser(domain, name -> name);
			for (String name : declarations.keySet()) {
				JsonObject schema = new JsonObject();
				schema.addProperty("$ref", "#/definitions/" + name); //$NON-NLS-1$ //$NON-NLS-2$
				schema.add("definitions", definitions); //$NON-NLS-1$
				JsonObject own = definitions.getAsJsonObject(name);
				// a JSON Schema document of its own resolves its references against itself
				analyser.analyseSchema(own.has("definitions") || own.has("$schema") ? own : schema, name, monitor); //$NON-NLS-1$ //$NON-NLS-2$
				namedTypes.put(name, analyser.getInstanceType());
				if (analyser.isMultipleInstance()) {
					multipleTypes.add(name);
				}
			}
			Map<Type, Type> matches = new HashMap<>();
			for (Type type : analyser.getTypes()) {
				matches.put(type, analyser.getDomainMatchingType(type));
			}
			Collection<? extends Type> merged = mergeDataTypes ? analyser.mergeTypes(monitor) : Collections.emptySet();
			namedTypes.replaceAll((name, type) -> merged.contains(type) ? matches.get(type) : type);
			List<Type> types = analyser.getTypes();
			types.removeAll(merged);
			domain.getTypes().addAll(types);
		}

		/**
		 * A RAML type declaration as a JSON Schema: other type names become "#/definitions/" references.
		 */
		private static JsonObject toSchema(Object declaration) {
			JsonObject schema = new JsonObject();
			if (declaration instanceof Map) {
				Map<?, ?> map = (Map<?, ?>)declaration;
				Object type = map.containsKey("type") ? map.get("type") : map.get("schema"); //$NON-NLS-1$ //$NON-NLS-2$
				if (type != null) {
					schema = toSchema(type);
				}
				if (map.get("properties") instanceof Map) { //$NON-NLS-1$
					JsonObject properties = new JsonObject();
					((Map<?, ?>)map.get("properties")).forEach((k, v) -> properties.add(String.valueOf(k).replaceFirst("\\?$", ""), toSchema(v))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					schema.add("properties", properties); //$NON-NLS-1$
				}
				if (map.containsKey("items")) { //$NON-NLS-1$
					schema.addProperty("type", "array"); //$NON-NLS-1$ //$NON-NLS-2$
					schema.add("items", toSchema(map.get("items"))); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (schema.size() == 0) {
					schema.addProperty("type", "string"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return schema;
			}
			String type = declaration == null ? "string" : declaration.toString().trim(); //$NON-NLS-1$
			if (type.startsWith("{")) { //$NON-NLS-1$
				JsonElement json = JsonParser.parseString(type);
				return json.isJsonObject() ? json.getAsJsonObject() : schema;
			}
			if (type.endsWith("[]")) { //$NON-NLS-1$
				schema.addProperty("type", "array"); //$NON-NLS-1$ //$NON-NLS-2$
				schema.add("items", toSchema(type.substring(0, type.length() - 2))); //$NON-NLS-1$
			} else if (List.of("string", "number", "integer", "boolean", "object", "array", "null").contains(type)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				schema.addProperty("type", type); //$NON-NLS-1$
			} else if (List.of("date-only", "time-only", "datetime-only", "datetime", "file", "any").contains(type)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				schema.addProperty("type", "string"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				schema.addProperty("$ref", "#/definitions/" + type); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return schema;
		}

		/* REST API */

		/**
		 * A resource is imported when it or anything below it is not excluded.
		 */
		private boolean isIncluded(Resource resource) {
			return !excludedPaths.contains(RAMLUtil.getPath(resource))
					|| resource.getMethods().stream().anyMatch(m -> !excludedPaths.contains(RAMLUtil.getPath(m)))
					|| resource.getResources().stream().anyMatch(this::isIncluded);
		}

		private void addResources(EList<Path> paths, List<Resource> resources) {
			for (Resource resource : resources) {
				if (isIncluded(resource)) {
					Path path = findOrCreatePath(paths, resource.getUri().content().replaceFirst("^/", "")); //$NON-NLS-1$ //$NON-NLS-2$
					for (Method method : resource.getMethods()) {
						if (!excludedPaths.contains(RAMLUtil.getPath(method))) {
							addRequest(path, method);
						}
					}
					addResources(path.getPaths(), resource.getResources());
				}
			}
		}

		private static Path findOrCreatePath(EList<Path> paths, String value) {
			for (Path path : paths) {
				if (value.equals(path.getValue())) {
					return path;
				}
			}
			Path path = APIFactory.eINSTANCE.createPath();
			path.setValue(value);
			paths.add(path);
			return path;
		}

		private void addRequest(Path path, Method method) {
			HTTPMethod httpMethod = HTTPMethod.VALUES.stream().filter(m -> m.name().equals(method.getType().content().name()))
					.findFirst().orElse(null);
			if (httpMethod == null) {
				return;
			}
			Map<?, ?> properties = method.getProperties();
			Request request = APIFactory.eINSTANCE.createRequest();
			request.setMethod(httpMethod);
			Object name = properties.get("displayName"); //$NON-NLS-1$
			request.setName(name != null ? name.toString() : httpMethod.name().toLowerCase());
			Object description = properties.get("description"); //$NON-NLS-1$
			if (description != null) {
				request.eSet(CommonPackage.Literals.BASE_OBJECT__DESCRIPTION, description.toString());
			}
			forEachParameter(properties.get("queryParameters"), (key, value) -> { //$NON-NLS-1$
				QueryParameter parameter = APIFactory.eINSTANCE.createQueryParameter();
				request.getQueryParameters().add(fill(parameter, key, value));
			});
			forEachParameter(properties.get("headers"), (key, value) -> //$NON-NLS-1$
				request.getHeaders().add(fill(CommonFactory.eINSTANCE.createNameValuePair(), key, value)));
			Object body = properties.get("body"); //$NON-NLS-1$
			RepresentationInput representationInput = APIFactory.eINSTANCE.createRepresentationInput();
			if (addRepresentation(body, representationInput)) {
				request.setInput(representationInput);
			} else if (example(body) != null) {
				BodyInput input = APIFactory.eINSTANCE.createBodyInput();
				input.setContent(example(body));
				request.setInput(input);
			}
			if (properties.get("responses") instanceof Map) { //$NON-NLS-1$
				for (Map.Entry<?, ?> response : ((Map<?, ?>)properties.get("responses")).entrySet()) { //$NON-NLS-1$
					String code = String.valueOf(response.getKey());
					RepresentationOutput output = APIFactory.eINSTANCE.createRepresentationOutput();
					if (code.startsWith("2") && response.getValue() instanceof Map //$NON-NLS-1$
							&& addRepresentation(((Map<?, ?>)response.getValue()).get("body"), output)) { //$NON-NLS-1$
						request.setOutput(output);
						break;
					}
				}
			}
			Request existing = path.getRequests().stream().filter(r -> r.getMethod() == httpMethod).findFirst().orElse(null);
			if (existing == null || "createNewMethodOnConflict".equals(conflictOption)) { //$NON-NLS-1$
				path.getRequests().add(request);
			} else if ("replaceOnConflict".equals(conflictOption)) { //$NON-NLS-1$
				path.getRequests().set(path.getRequests().indexOf(existing), request);
			} else {
				// merge: what the existing request lacks is taken from the imported one
				for (QueryParameter parameter : new ArrayList<>(request.getQueryParameters())) {
					if (existing.getQueryParameters().stream().noneMatch(p -> parameter.getName().equals(p.getName()))) {
						existing.getQueryParameters().add(parameter);
					}
				}
				for (NameValuePair header : new ArrayList<>(request.getHeaders())) {
					if (existing.getHeaders().stream().noneMatch(h -> header.getName().equals(h.getName()))) {
						existing.getHeaders().add(header);
					}
				}
				if (existing.getInput() == null) {
					existing.setInput(request.getInput());
				}
				if (existing.getOutput() == null) {
					existing.setOutput(request.getOutput());
				}
			}
		}

		/**
		 * Adds to the given input or output a representation of the named type of the body ("type"
		 * or "schema", directly or under a media type); false when the body names no known type.
		 */
		private boolean addRepresentation(Object body, RequestRepresentation requestRepresentation) {
			for (Map<?, ?> declaration : bodyDeclarations(body)) {
				Object typeName = declaration.containsKey("type") ? declaration.get("type") : declaration.get("schema"); //$NON-NLS-1$ //$NON-NLS-2$
				String name = typeName instanceof String ? ((String)typeName).trim() : null;
				boolean multiple = name != null && name.endsWith("[]"); //$NON-NLS-1$
				name = multiple ? name.substring(0, name.length() - 2) : name;
				Type type = namedTypes.get(name);
				String typeKey = name;
				type = type != null ? type : domain.getTypes().stream().filter(t -> typeKey != null && typeKey.equals(t.getName())).findFirst().orElse(null);
				if (type != null) {
					Representation representation = APIFactory.eINSTANCE.createRepresentation();
					representation.setType(type);
					representation.setMultiple(multiple || multipleTypes.contains(name));
					requestRepresentation.getRepresentations().add(representation);
					return true;
				}
			}
			return false;
		}

		/**
		 * The body itself and its media type entries.
		 */
		private static List<Map<?, ?>> bodyDeclarations(Object body) {
			List<Map<?, ?>> declarations = new ArrayList<>();
			if (body instanceof Map) {
				declarations.add((Map<?, ?>)body);
				for (Object value : ((Map<?, ?>)body).values()) {
					if (value instanceof Map) {
						declarations.add((Map<?, ?>)value);
					}
				}
			}
			return declarations;
		}

		/**
		 * The first example of the body as text; a YAML example is written as JSON.
		 */
		private static String example(Object body) {
			for (Map<?, ?> declaration : bodyDeclarations(body)) {
				Object example = declaration.get("example"); //$NON-NLS-1$
				if (example != null) {
					return example instanceof String ? (String)example : new Gson().toJson(example);
				}
			}
			return null;
		}

		private static void forEachParameter(Object parameters, BiConsumer<String, Object> consumer) {
			if (parameters instanceof Map) {
				((Map<?, ?>)parameters).forEach((k, v) -> consumer.accept(String.valueOf(k).replaceFirst("\\?$", ""), v)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		/**
		 * Names the pair; its value is the declared default, or else the example.
		 */
		private static <T extends NameValuePair> T fill(T pair, String name, Object declaration) {
			pair.setName(name);
			if (declaration instanceof Map) {
				Object value = ((Map<?, ?>)declaration).containsKey("default") ? ((Map<?, ?>)declaration).get("default") //$NON-NLS-1$ //$NON-NLS-2$
						: ((Map<?, ?>)declaration).get("example"); //$NON-NLS-1$
				pair.setValue(value != null ? value.toString() : null);
			}
			return pair;
		}
	}
}
