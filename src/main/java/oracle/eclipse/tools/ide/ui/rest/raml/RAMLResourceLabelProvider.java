/*
 * Supplies tree labels for RAML elements. Resources and methods get path and request icons from
 * the shared ImageManager. The text is the URI or the method type, with one leading slash dropped.
 */
package oracle.eclipse.tools.ide.ui.rest.raml;

import oracle.eclipse.tools.adf.dtrt.util.ImageManager;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.rest.raml.Method;
import oracle.eclipse.tools.rest.raml.Raml;
import oracle.eclipse.tools.rest.raml.Resource;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

class RAMLResourceLabelProvider extends BaseLabelProvider implements ILabelProvider {

	@Override
	public Image getImage(Object element) {
		if (element instanceof Resource) {
			return (Image) ImageManager.getInstance().getImage(RESTBundleIcon.PATH);
		}
		if (element instanceof Method) {
			return (Image) ImageManager.getInstance().getImage(RESTBundleIcon.REQUEST);
		}
		// Other elements, including the Raml root, get no icon.
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof Raml) {
			Raml raml = (Raml) element;
			String toReturn = raml.getBaseUri().content();
			return toReturn.startsWith("/") ? toReturn.substring(1) : toReturn;
		}
		if (element instanceof Resource) {
			Resource resource = (Resource) element;
			String toReturn = resource.getUri().content();
			// A null resource URI shows as empty; otherwise one leading slash is dropped, so
			// /users/{id} becomes users/{id}.
			return toReturn == null ? "" : toReturn.startsWith("/") ? toReturn.substring(1) : toReturn;
		}
		if (element instanceof Method) {
			Method action = (Method) element;
			// The method type's name is lowercased, so GET shows as get.
			String toReturn = action.getType().content().name().toLowerCase();
			return toReturn.startsWith("/") ? toReturn.substring(1) : toReturn;
		}
		return null;
	}
}
