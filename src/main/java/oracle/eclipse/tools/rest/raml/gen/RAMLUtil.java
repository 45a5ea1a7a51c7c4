package oracle.eclipse.tools.rest.raml.gen;

import oracle.eclipse.tools.rest.raml.Method;
import oracle.eclipse.tools.rest.raml.Resource;

/**
 * Keys of RAML elements.
 */
public final class RAMLUtil {
	private RAMLUtil() {
	}

	/**
	 * The full URI of a resource ("/users/{id}"), or that of a method's resource followed by "#" and
	 * the method ("/users/{id}#GET"); "" for anything else.
	 */
	public static String getPath(Object element) {
		if (element instanceof Method) {
			Method method = (Method)element;
			return getPath(method.parent()) + '#' + method.getType().content().name();
		}
		if (element instanceof Resource) {
			Resource resource = (Resource)element;
			return getPath(resource.parent()) + resource.getUri().content();
		}
		return ""; //$NON-NLS-1$
	}
}
