package oracle.eclipse.tools.util.type.inferencer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.ComplexType;
import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.type.Instance;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.type.TypePackage;
import oracle.eclipse.tools.util.type.domainhelper.JSONDomainHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Infers types from JSON data or from a JSON Schema: each object shape becomes a complex type with
 * one attribute per member, arrays become multiple attributes and their elements are merged into
 * one type. The types are new and left out of the domain; they may be merged into matching domain
 * types with {@link #mergeTypes(IProgressMonitor)}.
 */
public class JSONDataAnalyser implements DataTypeAnalyser {
	/**
	 * Turns a member name into a type name.
	 */
	public interface NameHandler {
		String toTypeName(String name);
	}

	private final Domain domain;
	private final NameHandler nameHandler;
	private final JSONDomainHelper json;
	/**
	 * The analysed types by the name they were asked for, before it was made unique in the domain.
	 */
	private final Map<String, ComplexType> types = new LinkedHashMap<>();
	private Type instanceType;
	private boolean multipleInstance;
	private JsonObject schemaRoot;

	public JSONDataAnalyser(Domain domain, NameHandler nameHandler) {
		this.domain = domain;
		this.nameHandler = nameHandler;
		ResourceSet resourceSet = domain.eResource() != null ? domain.eResource().getResourceSet() : null;
		this.json = new JSONDomainHelper(resourceSet != null ? resourceSet : new ResourceSetImpl());
	}

	@Override
	public List<Type> getTypes() {
		return new ArrayList<Type>(types.values());
	}

	@Override
	public Type getInstanceType() {
		return instanceType;
	}

	@Override
	public boolean isMultipleInstance() {
		return multipleInstance;
	}

	/**
	 * A complex type of the domain with the name the analysed type was asked for that is empty or
	 * shares an attribute name with it.
	 */
	@Override
	public Type getDomainMatchingType(Type analysedType) {
		for (Map.Entry<String, ComplexType> entry : types.entrySet()) {
			if (entry.getValue() == analysedType) {
				for (Type type : domain.getTypes()) {
					if (type instanceof ComplexType && entry.getKey().equals(type.getName())) {
						List<Attribute> attributes = ((ComplexType)type).getAttributes();
						if (attributes.isEmpty() || entry.getValue().getAttributes().isEmpty()
								|| attributes.stream().anyMatch(a -> findAttribute(entry.getValue(), a.getName()) != null)) {
							return type;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Adds the attributes of each analysed type with a domain match that its match lacks, points
	 * every reference to a merged type at its match, and returns the merged types, which are not to
	 * be added.
	 */
	public Collection<? extends Type> mergeTypes(IProgressMonitor monitor) {
		Map<Type, Type> matches = new HashMap<>();
		for (ComplexType type : types.values()) {
			Type match = getDomainMatchingType(type);
			if (match != null) {
				matches.put(type, match);
			}
		}
		for (Map.Entry<Type, Type> entry : matches.entrySet()) {
			ComplexType match = (ComplexType)entry.getValue();
			for (Attribute attribute : new ArrayList<>(((ComplexType)entry.getKey()).getAttributes())) {
				if (findAttribute(match, attribute.getName()) == null) {
					match.getAttributes().add(attribute);
				}
			}
		}
		List<ComplexType> owners = new ArrayList<>(types.values());
		for (Type match : matches.values()) {
			owners.add((ComplexType)match);
		}
		for (ComplexType owner : owners) {
			for (Attribute attribute : owner.getAttributes()) {
				Type match = matches.get(attribute.getType());
				if (match != null) {
					attribute.eSet(TypePackage.Literals.ATTRIBUTE__TYPE, match);
				}
			}
		}
		if (matches.containsKey(instanceType)) {
			instanceType = matches.get(instanceType);
		}
		return matches.keySet();
	}

	/* JSON data */

	/**
	 * Infers the types of a JSON instance tree; the root object type gets the given name.
	 */
	public JSONDataAnalyser analyseInstance(Instance root, String name, IProgressMonitor monitor) {
		multipleInstance = kind(root) == json.typeArray();
		instanceType = infer(multipleInstance ? root.getChildren() : List.of(root), name);
		return this;
	}

	private Type kind(Instance instance) {
		return json.toKnonwType(instance.getType());
	}

	/**
	 * One type for all the values: objects merge into one complex type, arrays are replaced by their
	 * elements, scalars give their JSON type (null only when nothing else is seen).
	 */
	private Type infer(List<Instance> values, String name) {
		List<Instance> elements = new ArrayList<>();
		Map<String, List<Instance>> members = null;
		Type scalar = null;
		for (Instance value : values) {
			Type kind = kind(value);
			if (kind == json.typeObject()) {
				members = members == null ? new LinkedHashMap<>() : members;
				for (Instance member : value.getChildren()) {
					members.computeIfAbsent(member.getTypeName(), k -> new ArrayList<>()).add(member);
				}
			} else if (kind == json.typeArray()) {
				elements.addAll(value.getChildren());
			} else if (scalar == null || scalar == json.typeNull()) {
				scalar = kind;
			}
		}
		if (members != null) {
			ComplexType type = complexType(name);
			for (Map.Entry<String, List<Instance>> entry : members.entrySet()) {
				boolean multiple = entry.getValue().stream().anyMatch(v -> kind(v) == json.typeArray());
				addAttribute(type, entry.getKey(), infer(entry.getValue(), nameHandler.toTypeName(entry.getKey())), multiple);
			}
			return type;
		}
		return elements.isEmpty() ? scalar : infer(elements, name);
	}

	/* JSON Schema */

	/**
	 * Infers the types a JSON Schema describes; the root object type gets the given name, types
	 * reached through "$ref" the last segment of the reference.
	 */
	public JSONDataAnalyser analyseSchema(JsonElement schema, String name, IProgressMonitor monitor) {
		schemaRoot = schema.isJsonObject() ? schema.getAsJsonObject() : new JsonObject();
		multipleInstance = "array".equals(typeName(deref(schemaRoot))); //$NON-NLS-1$
		instanceType = schemaType(multipleInstance ? items(deref(schemaRoot)) : schemaRoot, name);
		return this;
	}

	private Type schemaType(JsonObject schema, String name) {
		if (schema.has("$ref")) { //$NON-NLS-1$
			String ref = schema.get("$ref").getAsString(); //$NON-NLS-1$
			name = nameHandler.toTypeName(ref.substring(ref.lastIndexOf('/') + 1));
			schema = deref(schema);
		}
		String kind = typeName(schema);
		if ("object".equals(kind) || schema.has("properties")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (types.containsKey(name)) {
				return types.get(name); // seen before, also ends recursive schemas
			}
			ComplexType type = complexType(name);
			if (schema.has("properties")) { //$NON-NLS-1$
				for (Map.Entry<String, JsonElement> p : schema.getAsJsonObject("properties").entrySet()) { //$NON-NLS-1$
					JsonObject property = p.getValue().isJsonObject() ? p.getValue().getAsJsonObject() : new JsonObject();
					boolean multiple = "array".equals(typeName(deref(property))); //$NON-NLS-1$
					Type attributeType = schemaType(multiple ? items(deref(property)) : property, nameHandler.toTypeName(p.getKey()));
					addAttribute(type, p.getKey(), attributeType, multiple);
				}
			}
			return type;
		}
		return kind == null ? null
				: kind.equals("array") ? schemaType(items(schema), name) //$NON-NLS-1$
				: kind.equals("string") ? json.typeString() //$NON-NLS-1$
				: kind.equals("number") || kind.equals("integer") ? json.typeNumber() //$NON-NLS-1$ //$NON-NLS-2$
				: kind.equals("boolean") ? json.typeBoolean() //$NON-NLS-1$
				: kind.equals("null") ? json.typeNull() : null; //$NON-NLS-1$
	}

	/**
	 * Follows local references ("#/definitions/X"); an unknown one gives an empty schema.
	 */
	private JsonObject deref(JsonObject schema) {
		for (int i = 0; schema.has("$ref") && i < 32; i++) { //$NON-NLS-1$
			String ref = schema.get("$ref").getAsString(); //$NON-NLS-1$
			JsonElement target = ref.startsWith("#") ? schemaRoot : null; //$NON-NLS-1$
			for (String segment : ref.substring(1).split("/")) { //$NON-NLS-1$
				if (!segment.isEmpty() && target != null) {
					target = target.isJsonObject() ? target.getAsJsonObject().get(segment.replace("~1", "/").replace("~0", "~")) : null; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
			}
			schema = target != null && target.isJsonObject() ? target.getAsJsonObject() : new JsonObject();
		}
		return schema;
	}

	/**
	 * The "type" keyword; of a type list, the first that is not "null".
	 */
	private static String typeName(JsonObject schema) {
		JsonElement type = schema.get("type"); //$NON-NLS-1$
		if (type != null && type.isJsonArray()) {
			String name = null;
			for (JsonElement element : type.getAsJsonArray()) {
				if (name == null || name.equals("null")) { //$NON-NLS-1$
					name = element.getAsString();
				}
			}
			return name;
		}
		return type != null && type.isJsonPrimitive() ? type.getAsString() : null;
	}

	private static JsonObject items(JsonObject schema) {
		JsonElement items = schema.get("items"); //$NON-NLS-1$
		items = items != null && items.isJsonArray() && items.getAsJsonArray().size() > 0 ? items.getAsJsonArray().get(0) : items;
		return items != null && items.isJsonObject() ? items.getAsJsonObject() : new JsonObject();
	}

	/* Types */

	/**
	 * The analysed type asked for with this name, created with a name unique in the domain the first
	 * time.
	 */
	private ComplexType complexType(String name) {
		String baseName = name == null || name.isEmpty() ? "Type" : name; //$NON-NLS-1$
		// The first type asked for is the root's: a nested object of its name gets a type (and key) of its own.
		String key = !types.isEmpty() && types.keySet().iterator().next().equals(baseName) ? baseName + '/' : baseName;
		ComplexType type = types.get(key);
		if (type == null) {
			type = (ComplexType)EcoreUtil.create(TypePackage.Literals.COMPLEX_TYPE);
			String unique = baseName;
			for (int i = 2; isUsed(unique); i++) {
				unique = baseName + i;
			}
			type.setName(unique);
			types.put(key, type);
		}
		return type;
	}

	private boolean isUsed(String name) {
		return domain.getTypes().stream().anyMatch(t -> name.equals(t.getName()))
				|| types.values().stream().anyMatch(t -> name.equals(t.getName()));
	}

	private static Attribute findAttribute(ComplexType type, String name) {
		for (Attribute attribute : type.getAttributes()) {
			if (attribute.getName() != null && attribute.getName().equals(name)) {
				return attribute;
			}
		}
		return null;
	}

	/**
	 * Adds the attribute, or completes the one with that name: a missing or null type is set,
	 * multiple is kept once seen.
	 */
	private void addAttribute(ComplexType owner, String name, Type type, boolean multiple) {
		Attribute attribute = findAttribute(owner, name);
		if (attribute == null) {
			attribute = (Attribute)EcoreUtil.create(TypePackage.Literals.ATTRIBUTE);
			attribute.setName(name);
			owner.getAttributes().add(attribute);
		}
		if ((attribute.getType() == null || attribute.getType() == json.typeNull()) && type != null) {
			attribute.eSet(TypePackage.Literals.ATTRIBUTE__TYPE, type);
		}
		if (multiple) {
			attribute.eSet(TypePackage.Literals.ATTRIBUTE__MULTIPLE, Boolean.TRUE);
		}
	}
}
