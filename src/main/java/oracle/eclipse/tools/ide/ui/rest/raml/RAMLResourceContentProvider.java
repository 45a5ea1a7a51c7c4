/*
 * Feeds a JFace tree with the RAML model parsed from a string input. The root's resources form the
 * top level, and under each resource come its methods followed by its nested resources. The parsed
 * Raml is cached until the viewer's input changes or the provider is disposed, and is then
 * disposed as well. getParent walks back through the model's own parent links.
 */
package oracle.eclipse.tools.ide.ui.rest.raml;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.util.StringInputStream;
import oracle.eclipse.tools.rest.raml.Method;
import oracle.eclipse.tools.rest.raml.Raml;
import oracle.eclipse.tools.rest.raml.RamlParser;
import oracle.eclipse.tools.rest.raml.Resource;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class RAMLResourceContentProvider implements ITreeContentProvider {

	private static final Object [] EMPTY_ARRAY = new Object[0];

	/**
	 * Parsed model of the current input. It is null before the first getElements call, after an
	 * input change, or when parsing failed.
	 */
	private Raml rootRaml;

	/**
	 * Constructor.
	 */
	public RAMLResourceContentProvider() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
		if (rootRaml != null && !rootRaml.disposed()) {
			rootRaml.dispose();
		}
	}

	/**
	 * A new input drops the model of the old one; the new RAML is parsed the first time elements are requested.
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		dispose();
		rootRaml = null;
	}

	@Override
	public Object[] getElements(Object element) {
		// Parses once per input; later requests return that model's children.
		if (rootRaml == null) {
			if (element instanceof String) {
				try (StringInputStream strStream = new StringInputStream((String) element)) {
					// A parse exception leaves rootRaml null, so a later request tries the same
					// string again; any non-String input yields an empty tree.
					try {
						rootRaml = RamlParser.parse(strStream);
					} catch (Exception e) {
						return EMPTY_ARRAY;
					}
					if (rootRaml == null) {
						return EMPTY_ARRAY;
					}
					return getChildren(rootRaml);
				} catch (Exception e) {
					return EMPTY_ARRAY;
				}
			} else {
				return EMPTY_ARRAY;
			}
		} else {
			return getChildren(rootRaml);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof Raml) {
			Raml raml = (Raml) parentElement;
			// A root with no resource list falls through and returns the empty array at the end.
			if (raml.getResources() != null) {
				return raml.getResources().toArray();
			}
		}
		if (parentElement instanceof Resource) {
			Resource resource = (Resource) parentElement;
			// Methods go before child resources. For example, a /users resource with GET and a
			// /{id} child lists get, then {id}.
			List<Object> toReturn = new ArrayList<Object>();
			if (resource.getMethods() != null) {
				toReturn.addAll(resource.getMethods());
			}
			if (resource.getResources() != null) {
				toReturn.addAll(resource.getResources());
			}
			return toReturn.toArray();
		} 
		return EMPTY_ARRAY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(Object element) {
		if (element instanceof Raml) {
			return null;
		}
		if (element instanceof Resource) {
			Resource resource = (Resource) element;
			return resource.parent();
		}
		if (element instanceof Method) {
			Method action = (Method) element;
			return action.parent();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element) {
		// Every element reports children, so the viewer shows an expander on methods too;
		// expanding one calls getChildren, which returns the empty array.
		return true;
	}
}
