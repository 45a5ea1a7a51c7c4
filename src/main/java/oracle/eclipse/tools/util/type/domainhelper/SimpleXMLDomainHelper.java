package oracle.eclipse.tools.util.type.domainhelper;

import oracle.eclipse.tools.type.Type;

import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * The default simple XML domain: the node kinds of an XML document.
 */
public class SimpleXMLDomainHelper extends DomainHelper {
	public static final String DOMAIN = "XML"; //$NON-NLS-1$

	public SimpleXMLDomainHelper(ResourceSet resourceSet) {
		super(resourceSet, DOMAIN, "document", "element", "text", "comment", "CDATA"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	public static boolean mayApply(Type type) {
		return isOf(type, DOMAIN);
	}

	public Type typeDocument() {
		return getType("document"); //$NON-NLS-1$
	}

	public Type typeElement() {
		return getType("element"); //$NON-NLS-1$
	}

	public Type typeText() {
		return getType("text"); //$NON-NLS-1$
	}

	public Type typeComment() {
		return getType("comment"); //$NON-NLS-1$
	}

	public Type typeCDATA() {
		return getType("CDATA"); //$NON-NLS-1$
	}
}
