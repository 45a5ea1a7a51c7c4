package oracle.eclipse.tools.util.type.domainhelper;

import oracle.eclipse.tools.type.Type;

import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * The default JSON domain: the value kinds of JSON.
 */
public class JSONDomainHelper extends DomainHelper {
	public static final String DOMAIN = "JSON"; //$NON-NLS-1$

	public JSONDomainHelper(ResourceSet resourceSet) {
		super(resourceSet, DOMAIN, "object", "array", "string", "number", "boolean", "null"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	public static boolean mayApply(Type type) {
		return isOf(type, DOMAIN);
	}

	public Type typeObject() {
		return getType("object"); //$NON-NLS-1$
	}

	public Type typeArray() {
		return getType("array"); //$NON-NLS-1$
	}

	public Type typeString() {
		return getType("string"); //$NON-NLS-1$
	}

	public Type typeNumber() {
		return getType("number"); //$NON-NLS-1$
	}

	public Type typeBoolean() {
		return getType("boolean"); //$NON-NLS-1$
	}

	public Type typeNull() {
		return getType("null"); //$NON-NLS-1$
	}
}
