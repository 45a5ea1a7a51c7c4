/*
 * Base for REST model objects that decorate an EMF BaseObject. It narrows the context and children
 * to the REST interfaces, labels named objects by their name, and uses a non-empty description as
 * the tooltip, falling back to the inherited behaviour otherwise.
 */
package oracle.eclipse.tools.vbundle.rest.object;

import java.util.List;

import oracle.eclipse.tools.adf.dtrt.object.IStructuredTypeChild;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.EMFBaseObject;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.common.NamedObject;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;

public abstract class BaseObjectImpl<T extends BaseObject> extends EMFBaseObject<T> implements IRESTObject {
    public BaseObjectImpl(IRESTServiceContext context, T object) {
        super(context, object);
    }

    @Override
    public final IRESTServiceContext getContext() {
        return (IRESTServiceContext)super.getContext();
    }

    @Override
    protected String doGetLabel() {
        // For a NamedObject the name is returned as is, even when null, with no fallback to the
        // inherited label.
        return getDecoratedObject() instanceof NamedObject ?
               ((NamedObject)getDecoratedObject()).getName() :
               super.doGetLabel();
    }

    @Override
    protected String getToolTipText() {
        // A disposed object does not read its decorated model and uses the inherited tooltip.
        if(!isDisposed()) {
            String description = getDecoratedObject().getDescription();
            if(!DTRTUtil.isEmpty(description)) {
                return description;
            }
        }
        return super.getToolTipText();
    }

    public final IStructuredTypeChild.StructuredTypeChildKind getKind() {
        // Every object built on this class reports the INTRINSIC kind, and subclasses cannot
        // change it.
        return IStructuredTypeChild.StructuredTypeChildKind.INTRINSIC;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<? extends IRESTObjectChild> getChildren() {
        // Unchecked cast, so it holds only when every child produced by the superclass implements
        // IRESTObjectChild.
        return (List<? extends IRESTObjectChild>)super.getChildren();
    }
}
