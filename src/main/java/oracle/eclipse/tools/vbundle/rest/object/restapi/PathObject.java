/*
 * Wraps an EMF Path model element as a node in the REST object tree, whose children are one
 * request folder followed by the nested paths. Nested paths come from the base class's content
 * helper on the Path's paths reference, while requests come from a separate helper inside
 * RequestFolder on the requests reference, each wrapped as a RequestObject. getChildren builds the
 * combined list once and caches it, and getRequestFolder depends on that call. Disposal tears down
 * the folder, its helper and the cached list, after which the child accessors return null.
 */
package oracle.eclipse.tools.vbundle.rest.object.restapi;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.util.BaseDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.CompoundList;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.adf.dtrt.util.StringDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.emf.EObjectDecoratorContentHelper;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.EMFCreateCommandHandler;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectDecorator;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.EAttributeProperty;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;
import oracle.eclipse.tools.ide.rest.object.restapi.IPathObject;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.rest.api.APIPackage;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.vbundle.rest.object.BaseObjectImpl;
import oracle.eclipse.tools.vbundle.rest.object.ObjectUtil;
import oracle.eclipse.tools.vbundle.rest.object.RESTObjectFolder;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public final class PathObject extends BaseObjectImpl<Path> implements IPathObject {
    /**
     * Folder node grouping a path's requests; its parent must be a PathObject, because the helper
     * casts getParent to reach the Path and its context.
     */
    static class RequestFolder extends RESTObjectFolder implements
	    EObjectDecoratorContentHelper.IEObjectDecoratorContentHelperProvider {

	/**
	 * Maps the parent Path's requests reference to RequestObject children; it is set to null on
	 * dispose, which is how createChildrenList detects a disposed folder.
	 */
	private EObjectDecoratorContentHelper contentHelper = new EObjectDecoratorContentHelper() {
	    @Override
	    public EReference getContentFeature() {
		return APIPackage.Literals.PATH__REQUESTS;
	    }

	    @Override
	    public Class<RequestObject> getChildType() {
		return RequestObject.class;
	    }

	    @Override
	    public EObject getEObject() {
		return ((PathObject) RequestFolder.this.getParent()).getDecoratedObject();
	    }

	    @Override
	    protected Object toEChild(Object child) {
		// Unwraps a decorated child back to its model object so the helper works against the EMF
		// list itself.
		return BaseObjectDecorator.toDecoratedObject(child);
	    }

	    @Override
	    protected RequestObject toChild(Object child) {
		// New request nodes share the path's context and take this folder as parent, which
		// satisfies RequestObject's assertion that its folder type is REQUESTS.
		PathObject parent = (PathObject) RequestFolder.this.getParent();
		return new RequestObject(parent.getContext(), RequestFolder.this,
			(Request) child);
	    }

	};

	public RequestFolder(PathObject parent) {
	    super(parent, RESTObjectFolder.FolderType.REQUESTS);
	}

	@Override
	protected void doDispose() {
	    // Disposes and drops the helper once, so a repeated dispose skips it, before the base
	    // class cleans up the folder.
	    if(contentHelper != null) {
		contentHelper.dispose();
		contentHelper = null;
	    }
	    super.doDispose();
	}

	@Override
	public EObjectDecoratorContentHelper getContentHelper() {
	    return this.contentHelper;
	}
	
	@Override
	protected List<IRESTObjectChild> createChildrenList() {
	    // After dispose the helper is null, so the folder reports an empty, immutable list instead
	    // of reading the model.
	    return (contentHelper == null) ? Collections
		    .<IRESTObjectChild>emptyList() : contentHelper.getChildren();
	}
	
	@Override
	protected int getCompareCategory() {
	    return 100;
	}	
    }

    /**
     * Shared descriptor with the path type name and path icon, returned by every PathObject and by
     * TYPED_DESCRIBABLE.
     */
    private static final BasicDescriptor TYPE_DESCRIPTOR = new BasicDescriptor(
	    Messages.pathType, null, RESTBundleIcon.PATH);

    /**
     * Describes Path as a creatable type, pairing the PathObject class with the Path EClass for
     * the create-command handler; getTypeDescriptor builds a new plain-string descriptor on every
     * call.
     */
    public static final ITypedDescribable TYPED_DESCRIBABLE = new EMFCreateCommandHandler.ICreatableType() {
	@Override
	public IDescriptor getTypeDescriptor() {
	    return new StringDescriptor(Messages.pathType);
	}

	@Override
	public IDescriptor getDescriptor() {
	    return TYPE_DESCRIPTOR;
	}

	@Override
	public Class<PathObject> getType() {
	    return PathObject.class;
	}

	@Override
	public EClass getEType() {
	    return APIPackage.Literals.PATH;
	}
    };

    /**
     * Reads and writes the Path's value attribute directly on the decorated model object, both
     * when loading and when saving; the same value is used as the node's label.
     */
    public static final IObjectProperty PROPERTY_VALUE = new EAttributeProperty<PathObject>(
	    Messages.value) {
	@Override
	public Class<PathObject> getObjectType() {
	    return PathObject.class;
	}

	@Override
	public String getLabelforWidget() {
	    return Messages.valueLabel;
	}

	@Override
	public EAttribute getEAttribute() {
	    return APIPackage.Literals.PATH__VALUE;
	}

	@Override
	protected EObject toEObject(PathObject object, boolean saving) {
	    return object.getDecoratedObject();
	}
    };

    public static final IObjectProperty PROPERTY_DESCRIPTION = new ObjectUtil.DescriptionProperty<PathObject>() {
	@Override
	public Class<PathObject> getObjectType() {
	    return PathObject.class;
	}
    };

    /**
     * Fixed, read-only property order shown for every path: value first, then description.
     */
    public static final List<? extends IObjectProperty> OBJECT_PROPERTIES = Collections
	    .unmodifiableList(Arrays.asList(new IObjectProperty[] {
		    PROPERTY_VALUE, PROPERTY_DESCRIPTION }));

    /**
     * Either a RootObject or a PathObject, as the two constructors allow; cleared on dispose.
     */
    private IRESTObject parent;
    private RESTObjectFolder requestFolder;
    /**
     * Cached combined child list; null until the first getChildren call and null again after
     * dispose.
     */
    private List<IRESTObjectChild> children;

    public PathObject(RootObject parent, Path path) {
	super(parent.getContext(), path);
	this.parent = parent;
    }

    public PathObject(PathObject parent, Path path) {
	super(parent.getContext(), path);
	this.parent = parent;
    }

    @Override
    protected void doDispose() {
	// The folder is disposed first so its content helper is released; the cached list and parent
	// are cleared before the base class disposal runs.
	if (this.requestFolder != null) {
	    this.requestFolder.dispose();
	    this.requestFolder = null;
	}
	this.children = null;
	this.parent = null;
	super.doDispose();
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
	return this.parent;
    }

    public boolean isRootPath() {
	// True only when the Path sits directly in a Root, that is, at the top level rather than under
	// another Path.
	return getDecoratedObject().eContainer() instanceof Root;
    }

    @Override
    protected String doGetLabel() {
	// After dispose the base class label is used instead of reading the Path's value.
	return isDisposed() ? super.doGetLabel() : getDecoratedObject()
		.getValue();
    }

    public RESTObjectFolder getRequestFolder() {
	if (this.requestFolder == null) {
	    // getChildren creates the folder as a side effect; on an already disposed object it does
	    // not, and null is returned.
	    getChildren();
	}
	return this.requestFolder;
    }

    @Override
    public List<? extends IRESTObjectChild> getChildren() {
	// Builds the list only on the first call of a live object: the request folder comes first,
	// then the nested paths from the base class. Later calls return the cached list, and a
	// disposed object that never built it returns null.
	if (this.requestFolder == null && !isDisposed()) {
	    // XXX -- should this folder be lazy created?
	    this.requestFolder = new PathObject.RequestFolder(this);
	    List<? extends IRESTObjectChild> paths = super.getChildren();
	    // The compound list joins the singleton folder list and the sub-path list and is marked
	    // dynamic.
	    this.children = new CompoundList(Collections
		    .<IRESTObjectChild>singletonList(this.requestFolder),
		    paths).setDynamic(true);
	}
	return this.children;
    }

    @Override
    protected EObjectDecoratorContentHelper createContentHelper() {
	// The base class helper drives the nested-path children, using the content feature, child type
	// and toChild defined below.
	return doCreateContentHelper();
    }

    @Override
    protected EReference getContentFeature() {
	return APIPackage.Literals.PATH__PATHS;
    }

    @Override
    protected Class<PathObject> getChildType() {
	return PathObject.class;
    }

    @Override
    protected PathObject toChild(Object eChild) {
	// Nested paths take this path as parent, and isRootPath is false for them because their Path
	// is contained in this Path rather than in a Root.
	return new PathObject(this, (Path) eChild);
    }
}
