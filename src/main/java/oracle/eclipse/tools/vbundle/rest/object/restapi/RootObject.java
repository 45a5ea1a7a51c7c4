/*
 * Wraps the EMF Root of a REST API model as the top node of the object tree, with no parent. Its
 * children are PathObjects built by the base class's content helper from the Root's paths
 * reference, and each is given this object as its parent. Only name and description are exposed as
 * editable properties.
 */
package oracle.eclipse.tools.vbundle.rest.object.restapi;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.util.BaseDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.emf.EObjectDecoratorContentHelper;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.object.restapi.IRootObject;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.rest.api.APIPackage;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.vbundle.rest.object.BaseObjectImpl;
import oracle.eclipse.tools.vbundle.rest.object.ObjectUtil;

import org.eclipse.emf.ecore.EReference;

public final class RootObject extends BaseObjectImpl<Root> implements IRootObject {

    /**
     * Shared descriptor with the root type name and REST API icon, returned by every RootObject.
     */
    private static final BasicDescriptor TYPE_DESCRIPTOR = new BasicDescriptor(Messages.rootType,
	    null, RESTBundleIcon.REST_API);

    public static final IObjectProperty PROPERTY_NAME = new ObjectUtil.NameProperty<RootObject>() {
	@Override
	public Class<RootObject> getObjectType() {
	    return RootObject.class;
	}
    };

    public static final IObjectProperty PROPERTY_DESCRIPTION = new ObjectUtil.DescriptionProperty<RootObject>() {
	@Override
	public Class<RootObject> getObjectType() {
	    return RootObject.class;
	}
    };

    /**
     * Fixed, read-only property order: name, then description.
     */
    public static final List<? extends IObjectProperty> OBJECT_PROPERTIES = Collections
	    .unmodifiableList(Arrays.asList(new IObjectProperty[] { PROPERTY_NAME,
			    PROPERTY_DESCRIPTION }));

    public RootObject(IRESTServiceContext context, Root baseObject) {
	super(context, baseObject);
    }

    @Override
    public List<? extends IObjectProperty> getObjectProperties() {
	return OBJECT_PROPERTIES;
    }

    @Override
    public BaseDescriptor getTypeDescriptor() {
	return TYPE_DESCRIPTOR;
    }

    @Override
    public IRESTObject getParent() {
	// Always null: the root is the top of the tree, so code walking up through getParent stops
	// here.
	return null;
    }

    @Override
    protected EObjectDecoratorContentHelper createContentHelper() {
	// Uses the base helper, which reads children from the content feature below and wraps each one
	// with toChild.
	return doCreateContentHelper();
    }

    @Override
    protected EReference getContentFeature() {
	return APIPackage.Literals.ROOT__PATHS;
    }

    @Override
    protected Class<PathObject> getChildType() {
	return PathObject.class;
    }

    @Override
    protected PathObject toChild(Object eChild) {
	// Top-level paths take this root as parent, and isRootPath reports true for them because their
	// Path is contained in the Root.
	return new PathObject(this, (Path) eChild);
    }
}
