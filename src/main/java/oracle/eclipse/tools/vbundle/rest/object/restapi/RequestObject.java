/*
 * Wraps an EMF Request model element as a leaf node under a path's request folder and exposes its
 * editable properties: HTTP method, name, description and headers. The HTTP method is offered as a
 * list of label strings built from HTTPMethod.VALUES, and the conversions stay aligned by index.
 * Header lists are read through an unmodifiable view and changed only through a cached multi-value
 * handler. The tooltip assembles the base text, the client's full address, the header and
 * query-parameter counts and the optional input and output types.
 */
package oracle.eclipse.tools.vbundle.rest.object.restapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.command.IContextCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.BaseDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.DescribableString;
import oracle.eclipse.tools.adf.dtrt.util.IDescribable;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.adf.dtrt.util.StringDescriptor;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.EMFCreateCommandHandler;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectProperty;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IMultiValueHandler;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.LenientEnumerationProperty;
import oracle.eclipse.tools.common.NameValuePair;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.object.restapi.IRequestObject;
import oracle.eclipse.tools.ide.rest.util.DescribableNameValuePair;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.rest.api.APIPackage;
import oracle.eclipse.tools.rest.api.HTTPMethod;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.RequestInputType;
import oracle.eclipse.tools.rest.api.RequestOutputType;
import oracle.eclipse.tools.rest.client.ClientObject;
import oracle.eclipse.tools.util.rest.api.APIUtil;
import oracle.eclipse.tools.util.rest.client.ClientUtil;
import oracle.eclipse.tools.vbundle.rest.object.BaseObjectImpl;
import oracle.eclipse.tools.vbundle.rest.object.ObjectUtil;
import oracle.eclipse.tools.vbundle.rest.object.RESTObjectFolder;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.osgi.util.NLS;

public final class RequestObject extends BaseObjectImpl<Request> implements IRequestObject {

    /**
     * Base for properties that hold a Request's name/value pair lists; subclasses supply only the
     * list, and by default the container is the Request itself.
     */
    static abstract class RequestNameValuePairProperty extends BaseObjectProperty<RequestObject> {

	/**
	 * Created lazily by getMultiValueHandler and reused afterwards, so each property instance has
	 * one handler.
	 */
	private ObjectUtil.NameValuePairHandler<RequestObject> handler;

	public RequestNameValuePairProperty(String label) {
	    super(label);
	}

	@Override
	public Class<DescribableNameValuePair> getType() {
	    return DescribableNameValuePair.class;
	}

	@Override
	public final Class<RequestObject> getObjectType() {
	    return RequestObject.class;
	}

	@Override
	public final boolean isMultiValued() {
	    return true;
	}

	protected EObject getNameValuePairContainer(RequestObject object) {
	    return object.getDecoratedObject();
	}

	protected abstract List<NameValuePair> getNameValuePairs(RequestObject object);

	@Override
	public IMultiValueHandler getMultiValueHandler() {
	    if (this.handler == null) {
		// The anonymous handler delegates back to this property, so overriding
		// getNameValuePairContainer or getNameValuePairs here also changes what the handler edits.
		this.handler = new ObjectUtil.NameValuePairHandler<RequestObject>(this) {

		    @Override
		    protected EObject getNameValuePairContainer(RequestObject object) {
			return RequestNameValuePairProperty.this.getNameValuePairContainer(object);
		    }

		    @Override
		    protected List<NameValuePair> getNameValuePairs(RequestObject object) {
			return RequestNameValuePairProperty.this.getNameValuePairs(object);
		    }
		};
	    }
	    return this.handler;
	}

	@Override
	protected Object doGetValue(IOEPEContext context, RequestObject object) {
	    // Wraps each pair as a DescribableNameValuePair and returns a read-only list, so callers
	    // cannot add or remove entries through the returned value.
	    return Collections.unmodifiableList(DescribableNameValuePair.toDescribableNameValuePairs(getNameValuePairs(object)));
	}

	@Override
	protected final void doSetValue(IContextCommand command, RequestObject object,
		Object value) throws Exception {
	    // Set via Multi-value handler.
	    throw new UnsupportedOperationException();
	}
    }

    /**
     * Shared descriptor with the request type name and request icon, returned by every
     * RequestObject and by TYPED_DESCRIBABLE.
     */
    private static final BasicDescriptor TYPE_DESCRIPTOR = new BasicDescriptor(Messages.requestType,
	    null, RESTBundleIcon.REQUEST);

    public static final ITypedDescribable TYPED_DESCRIBABLE = new EMFCreateCommandHandler.ICreatableType() {

	@Override
	public IDescriptor getTypeDescriptor() {
	    return new StringDescriptor(Messages.requestType);
	}

	@Override
	public IDescriptor getDescriptor() {
	    return TYPE_DESCRIPTOR;
	}

	@Override
	public Class<RequestObject> getType() {
	    return RequestObject.class;
	}

	@Override
	public EClass getEType() {
	    return APIPackage.Literals.REQUEST;
	}
    };

    /**
     * Label wrappers for every HTTP method in HTTPMethod.VALUES order, so index i here matches
     * VALUES.get(i); the conversions in PROPERTY_HTTP_METHOD depend on that.
     */
    private static final List<IDescribable> HTTP_METHOD_DESCRIBABLES;

    static {
	List<IDescribable> list = new ArrayList<IDescribable>(HTTPMethod.VALUES.size());
	for (HTTPMethod httpMethod : HTTPMethod.VALUES) {
	    list.add(new DescribableString(httpMethod.getName()));
	}
	HTTP_METHOD_DESCRIBABLES = Collections.unmodifiableList(list);
    }

    /**
     * Treats the Request's method attribute as an enumeration offered as the strings in
     * HTTP_METHOD_DESCRIBABLES; the property is required and defaults to the first entry of
     * HTTPMethod.VALUES.
     */
    public static final IObjectProperty PROPERTY_HTTP_METHOD = new LenientEnumerationProperty<RequestObject, HTTPMethod, IDescribable>(
	    Messages.httpMethod) {
	@Override
	public Class<RequestObject> getObjectType() {
	    return RequestObject.class;
	}

	@Override
	public String getLabelforWidget() {
	    return Messages.httpMethodLabel;
	}

	@Override
	public List<? extends IDescribable> getPossibleValues(IOEPEContext context, IObject object) {
	    return HTTP_METHOD_DESCRIBABLES;
	}

	@Override
	protected Class<IDescribable> getDescribableType() {
	    return IDescribable.class;
	}

	@Override
	public boolean isRequired(IOEPEContext context, IObject object) {
	    return true;
	}

	@Override
	protected EObject toEObject(RequestObject object, boolean saving) {
	    return object.getDecoratedObject();
	}

	@Override
	protected EStructuralFeature getStructuralFeature() {
	    return APIPackage.Literals.REQUEST__METHOD;
	}

	@Override
	protected IDescribable getDescribable(IOEPEContext context, RequestObject object,
		HTTPMethod value) {
	    // Looks up by ordinal, which assumes each literal's ordinal equals its position in
	    // HTTPMethod.VALUES, the order in which the list was built.
	    return HTTP_METHOD_DESCRIBABLES.get(value.ordinal());
	}

	@Override
	protected HTTPMethod getEnumerationValue(IDescribable describable) {
	    // indexOf matches by equals; an unknown describable gives index -1 and therefore null.
	    int index = HTTP_METHOD_DESCRIBABLES.indexOf(describable);
	    return index >= 0 ? HTTPMethod.VALUES.get(index) : null;
	}

	@Override
	protected IDescribable getDescribable(String string) {
	    // Linear search on the displayed label with an exact, case-sensitive match, so a string
	    // that differs only in case, or names no method, returns null.
	    for (IDescribable describable : HTTP_METHOD_DESCRIBABLES) {
		if (DTRTUtil.getLabel(describable).equals(string)) {
		    return describable;
		}
	    }
	    return null;
	}

	@Override
	protected HTTPMethod getDefaultEnumerationValue(IOEPEContext context, RequestObject object) {
	    return HTTPMethod.VALUES.get(0);
	}
    };

    public static final IObjectProperty PROPERTY_NAME = new ObjectUtil.NameProperty<RequestObject>() {
	@Override
	public Class<RequestObject> getObjectType() {
	    return RequestObject.class;
	}
    };

    public static final IObjectProperty PROPERTY_DESCRIPTION = new ObjectUtil.DescriptionProperty<RequestObject>() {
	@Override
	public Class<RequestObject> getObjectType() {
	    return RequestObject.class;
	}
    };

    /**
     * Headers use the default container, the Request itself, and are edited through the inherited
     * multi-value handler.
     */
    public static final IObjectProperty PROPERTY_HTTP_HEADERS = new RequestNameValuePairProperty(
	    Messages.httpHeaders) {
	@Override
	protected List<NameValuePair> getNameValuePairs(RequestObject object) {
	    return object.getDecoratedObject().getHeaders();
	}

	@Override
	public String getLabelforWidget() {
	    return Messages.httpHeadersLabel;
	}
    };

    /**
     * Fixed, read-only property order for every request: method, name, description, headers.
     */
    public static final List<? extends IObjectProperty> OBJECT_PROPERTIES = Collections
	    .unmodifiableList(Arrays.asList(new IObjectProperty[] { PROPERTY_HTTP_METHOD,
		    PROPERTY_NAME, PROPERTY_DESCRIPTION, PROPERTY_HTTP_HEADERS }));

    private RESTObjectFolder parent;

    public RequestObject(IRESTServiceContext context, RESTObjectFolder parent, Request baseObject) {
	super(context, baseObject);
	// A null folder fails here with a NullPointerException; the folder type is checked only when
	// assertions are enabled.
	this.parent = Objects.requireNonNull(parent);
	assert (parent.getFolderType() == RESTObjectFolder.FolderType.REQUESTS);
    }

    @Override
    protected void doDispose() {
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

    @Override
    protected boolean keepOrderInSiblings() {
	return true;
    }

    @Override
    protected String doGetLabel() {
	return APIUtil.getLabel(getDecoratedObject());
    }

    @Override
    protected String getToolTipText() {
	// When the decorated Request is null, the base tooltip is returned unchanged.
	String toolTipText = super.getToolTipText();
	Request request = getDecoratedObject();
	if (request != null) {
	    // Example: base text T, address A, two headers and no input or output type give T, A, a
	    // blank line, the header count line, then the query-parameter line; with no base text and
	    // no address, the header line comes first with no leading blank line.
	    StringBuilder sb = new StringBuilder();
	    if (toolTipText != null) {
		sb.append(toolTipText);
	    }
	    if (sb.length() > 0) {
		sb.append('\n');
	    }
	    String address = getFullAddress(request);
	    if (address != null) {
		sb.append(address);
		sb.append('\n');
	    }
	    // Adds a blank line between the text or address block and the counts whenever anything
	    // precedes them; the address already ends with its own newline.
	    if (sb.length() > 0) {
		sb.append('\n');
	    }
	    sb.append(NLS.bind(Messages.numberOfHeaders, request.getHeaders().size()));
	    if (sb.length() > 0) {
		sb.append('\n');
	    }
	    sb.append(NLS.bind(Messages.numberOfQueryParameters, request.getQueryParameters()
		    .size()));
	    // Input and output types are optional, and each gets its own line only when it is set.
	    RequestInputType inputType = request.getInputType();
	    if (inputType != null) {
		if (sb.length() > 0) {
		    sb.append('\n');
		}
		sb.append(NLS.bind(Messages.requestInputType, APIUtil.getLocalizedName(inputType)));
	    }
	    RequestOutputType outputType = request.getOutputType();
	    if (outputType != null) {
		if (sb.length() > 0) {
		    sb.append('\n');
		}
		sb.append(NLS.bind(Messages.requestOutputType, APIUtil.getLocalizedName(outputType)));
	    }
	    toolTipText = sb.toString();
	}
	return toolTipText;
    }

    private String getFullAddress(Request request) {
	// Returns null when no client object can be created for the request, and the tooltip then
	// leaves out the address line.
	ClientObject clientObject = ClientUtil.createClientObject(request);
	return (clientObject != null) ? clientObject.computeFullAddress() : null;
    }
}
