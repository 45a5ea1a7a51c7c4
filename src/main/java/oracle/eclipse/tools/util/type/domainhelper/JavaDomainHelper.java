package oracle.eclipse.tools.util.type.domainhelper;

import oracle.eclipse.tools.type.Type;

import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * The default Java domain: the Java types a variable value can be entered as.
 */
public class JavaDomainHelper extends DomainHelper {
	public static final String DOMAIN = "Java"; //$NON-NLS-1$

	public JavaDomainHelper(ResourceSet resourceSet) {
		super(resourceSet, DOMAIN, "boolean", "char", "byte", "short", "int", "long", "float", "double", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				"BigInteger", "BigDecimal", "URI", "Date", "LocalDateTime", "LocalDate", "LocalTime", "String"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	public Type typeBoolean() {
		return getType("boolean"); //$NON-NLS-1$
	}

	public Type typeChar() {
		return getType("char"); //$NON-NLS-1$
	}

	public Type typeByte() {
		return getType("byte"); //$NON-NLS-1$
	}

	public Type typeShort() {
		return getType("short"); //$NON-NLS-1$
	}

	public Type typeInt() {
		return getType("int"); //$NON-NLS-1$
	}

	public Type typeLong() {
		return getType("long"); //$NON-NLS-1$
	}

	public Type typeFloat() {
		return getType("float"); //$NON-NLS-1$
	}

	public Type typeDouble() {
		return getType("double"); //$NON-NLS-1$
	}

	public Type typeBigInteger() {
		return getType("BigInteger"); //$NON-NLS-1$
	}

	public Type typeBigDecimal() {
		return getType("BigDecimal"); //$NON-NLS-1$
	}

	public Type typeURI() {
		return getType("URI"); //$NON-NLS-1$
	}

	public Type typeUtilDate() {
		return getType("Date"); //$NON-NLS-1$
	}

	public Type typeLocalDateTime() {
		return getType("LocalDateTime"); //$NON-NLS-1$
	}

	public Type typeLocalDate() {
		return getType("LocalDate"); //$NON-NLS-1$
	}

	public Type typeLocalTime() {
		return getType("LocalTime"); //$NON-NLS-1$
	}

	public Type typeString() {
		return getType("String"); //$NON-NLS-1$
	}
}
