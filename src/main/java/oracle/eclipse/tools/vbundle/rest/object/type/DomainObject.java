/*
 * Root object for an EMF Domain: it has no parent and takes its REST service context directly. The
 * children of DOMAIN__TYPES are wrapped one by one, a ComplexType as a ComplexTypeObject and
 * anything else as a SimpleTypeObject. Each child gets its context from this object through
 * TypeObject. Only name and description are editable.
 */
package oracle.eclipse.tools.vbundle.rest.object.type;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.util.BaseDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.emf.EObjectDecoratorContentHelper;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.object.type.IDomainObject;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.type.ComplexType;
import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.type.SimpleType;
import oracle.eclipse.tools.type.TypePackage;
import oracle.eclipse.tools.vbundle.rest.object.BaseObjectImpl;
import oracle.eclipse.tools.vbundle.rest.object.ObjectUtil;

import org.eclipse.emf.ecore.EReference;

public final class DomainObject extends BaseObjectImpl<Domain>
	implements IDomainObject {

	private static final BasicDescriptor TYPE_DESCRIPTOR = new BasicDescriptor(
		Messages.domainType, null, RESTBundleIcon.TYPES);
	
	public static final IObjectProperty PROPERTY_NAME = 
		new ObjectUtil.NameProperty<DomainObject>() {
		
		@Override
		public Class<DomainObject> getObjectType() {
			return DomainObject.class;
		}
	};
	
	public static final IObjectProperty PROPERTY_DESCRIPTION =
		new ObjectUtil.DescriptionProperty<DomainObject>() {
		
		@Override
		public Class<DomainObject> getObjectType() {
			return DomainObject.class;
		}
	};
	
	public static final List<? extends IObjectProperty> OBJECT_PROPERTIES =
		Collections.unmodifiableList(
			Arrays.asList(
				PROPERTY_NAME,
				PROPERTY_DESCRIPTION));

	
	public DomainObject(IRESTServiceContext context, Domain baseObject) {
		
		super(context, baseObject);
	}
	
	public List<? extends IObjectProperty> getObjectProperties() {
		
		return OBJECT_PROPERTIES;
	}

	@Override
	public BaseDescriptor getTypeDescriptor() {
		
		return TYPE_DESCRIPTOR;
	}
	
	@Override
	public IRESTObject getParent() {
		
		// The domain is the top of the type tree, so the parent is always null.
		return null;
	}

	@Override
	protected EObjectDecoratorContentHelper createContentHelper() {
		
		return doCreateContentHelper();
	}

	@Override
	protected EReference getContentFeature() {
		return TypePackage.Literals.DOMAIN__TYPES;
	}
	
	@Override
	protected Class<TypeObject> getChildType() {
		return TypeObject.class;
	}
	
	@Override
	protected TypeObject<?> toChild(Object eChild) {

		// Any element that is not a ComplexType is cast to SimpleType, so a Type of any other kind
		// would throw ClassCastException here.
		return eChild instanceof ComplexType ?
			new ComplexTypeObject(this, (ComplexType)eChild) :
				new SimpleTypeObject(this, (SimpleType)eChild);
	}
}
