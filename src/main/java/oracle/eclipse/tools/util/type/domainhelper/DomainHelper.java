package oracle.eclipse.tools.util.type.domainhelper;

import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.type.SimpleType;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.type.TypeFactory;
import oracle.eclipse.tools.type.TypePackage;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Base of the default domain helpers. Each default domain lives in its own resource, under a fixed
 * URI, in the given resource set; it is built in code the first time a helper asks for it, so
 * every helper of one resource set hands out the same type instances.
 */
public abstract class DomainHelper {
	private final Domain domain;

	protected DomainHelper(ResourceSet resourceSet, String name, String... typeNames) {
		URI uri = toURI(name);
		Resource resource = resourceSet.getResource(uri, false);
		if (resource == null) {
			resource = new ResourceImpl(uri);
			resourceSet.getResources().add(resource);
		}
		// A failed demand load of the URI leaves an empty resource behind; it is filled here.
		if (resource.getContents().isEmpty()) {
			Domain d = TypeFactory.eINSTANCE.createDomain();
			d.setName(name);
			for (String typeName : typeNames) {
				SimpleType type = (SimpleType)EcoreUtil.create(TypePackage.Literals.SIMPLE_TYPE);
				type.setName(typeName);
				d.getTypes().add(type);
			}
			resource.getContents().add(d);
		}
		domain = (Domain)resource.getContents().get(0);
	}

	static URI toURI(String domainName) {
		return URI.createURI("restdomain:/" + domainName); //$NON-NLS-1$
	}

	/**
	 * True when the type sits in the resource of the named default domain, in any resource set.
	 */
	static boolean isOf(Type type, String domainName) {
		return type != null && type.eResource() != null && toURI(domainName).equals(type.eResource().getURI());
	}

	public Domain getDomain() {
		return domain;
	}

	/**
	 * This helper's type with the given name, or null.
	 */
	public Type getType(String name) {
		for (Type type : domain.getTypes()) {
			if (type.getName().equals(name)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Maps a type of this domain, possibly held by another resource set, to this helper's instance.
	 */
	public Type toKnonwType(Type type) {
		return isOf(type, domain.getName()) ? getType(type.getName()) : null;
	}
}
