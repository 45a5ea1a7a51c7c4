package oracle.eclipse.tools.util.type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.util.type.domainhelper.JSONDomainHelper;
import oracle.eclipse.tools.util.type.domainhelper.JavaDomainHelper;
import oracle.eclipse.tools.util.type.domainhelper.SimpleXMLDomainHelper;

import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * The default domains and the type map from their types to Java types.
 */
public final class TypeUtil {
	/**
	 * "domain/type" to the mapped Java type names, the preferred one first.
	 */
	private static final Map<String, List<String>> TYPE_MAP = Map.of(
			"JSON/string", List.of("String"), //$NON-NLS-1$ //$NON-NLS-2$
			"JSON/number", List.of("double", "BigDecimal", "long", "int"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"JSON/boolean", List.of("boolean"), //$NON-NLS-1$ //$NON-NLS-2$
			"XML/text", List.of("String"), //$NON-NLS-1$ //$NON-NLS-2$
			"XML/CDATA", List.of("String")); //$NON-NLS-1$ //$NON-NLS-2$

	private TypeUtil() {
	}

	/**
	 * Puts the default domains (JSON, simple XML, Java) into the resource set, unless already there,
	 * and returns them.
	 */
	public static Iterable<Domain> loadDefaultDomainsAndTypeMap(ResourceSet resourceSet)
			throws IOException {
		return Arrays.asList(new JSONDomainHelper(resourceSet).getDomain(),
				new SimpleXMLDomainHelper(resourceSet).getDomain(), new JavaDomainHelper(resourceSet).getDomain());
	}

	/**
	 * The Java types mapped to the given type, from the Java domain of the type's resource set; empty
	 * when the type has no mapping.
	 */
	public static List<Type> getMappedJavaTypes(Type type) {
		boolean known = JSONDomainHelper.mayApply(type) || SimpleXMLDomainHelper.mayApply(type);
		List<String> names = known ? TYPE_MAP.get(type.getDomain().getName() + '/' + type.getName()) : null;
		if (names == null || type.eResource().getResourceSet() == null) {
			return Collections.emptyList();
		}
		JavaDomainHelper helper = new JavaDomainHelper(type.eResource().getResourceSet());
		List<Type> types = new ArrayList<>(names.size());
		for (String name : names) {
			types.add(helper.getType(name));
		}
		return types;
	}
}
