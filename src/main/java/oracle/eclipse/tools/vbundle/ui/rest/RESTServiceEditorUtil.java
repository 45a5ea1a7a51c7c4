/*
 * Picks the editor for a selected REST object. The instanceof tests run in a fixed order, so an
 * object matching more than one class gets the first matching editor. A profile node whose manager
 * returns no editor falls through to the generic ObjectPropertiesEditor, as does any object of an
 * unlisted kind.
 */
package oracle.eclipse.tools.vbundle.ui.rest;

import oracle.eclipse.tools.adf.dtrt.ui.context.IUIObjectEditor;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.ui.ObjectPropertiesEditor;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.profile.IProfileNode;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RequestObject;
import oracle.eclipse.tools.vbundle.rest.object.type.AttributeObject;
import oracle.eclipse.tools.vbundle.rest.object.type.ComplexTypeObject;
import oracle.eclipse.tools.vbundle.rest.object.type.SimpleTypeObject;

/**
 * Creates the object editors of the REST service editor's details pages.
 */
public final class RESTServiceEditorUtil {
    /**
     * No instances; only the static method is used.
     */
    private RESTServiceEditorUtil() {
    }

    /**
     * The specific editor of the object's kind; a profile node asks its manager, and every other
     * object gets the generic properties editor.
     */
    public static IUIObjectEditor createObjectEditor(IRESTServiceContext context, IRESTObject object) {
        if (object instanceof RequestObject) {
            return new RequestObjectEditor(context, (RequestObject) object);
        } else if (object instanceof ComplexTypeObject) {
            return new ComplexTypeObjectEditor(context, (ComplexTypeObject) object);
        } else if (object instanceof AttributeObject) {
            return new AttributeObjectEditor(context, (AttributeObject) object);
        } else if (object instanceof SimpleTypeObject) {
            return new SimpleTypeObjectEditor(context, (SimpleTypeObject) object);
        } else if (object instanceof IProfileNode) {
            // A null result from the manager means no custom editor, so the generic editor is
            // used.
            IUIObjectEditor editor = ((IProfileNode) object).getManager().getProfileObjectEditor((IProfileNode) object);
            if (editor != null) {
                return editor;
            }
        }
        // The same generic fallback serves both unlisted objects and profile nodes without an
        // editor.
        return new ObjectPropertiesEditor(context, object, false);
    }
}
