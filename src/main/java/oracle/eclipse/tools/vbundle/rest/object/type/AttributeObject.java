/*
 * Wraps an EMF Attribute, held by a complex type, as an editable object with five properties: data
 * type, name, description, multiple and exclude. The static TYPED_DESCRIBABLE tells
 * EMFCreateCommandHandler how to create new attributes: it names the ATTRIBUTE EClass and maps it
 * to this class. Each instance keeps its ComplexTypeObject parent, reuses the parent's context,
 * and drops the parent reference on dispose. The tree icon follows the exclude flag, so toggling
 * that property changes how the attribute is drawn.
 */
package oracle.eclipse.tools.vbundle.rest.object.type;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.command.IContextCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.BaseDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.DTRTBundleIcon;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.IDescribable;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.adf.dtrt.util.ImageManager;
import oracle.eclipse.tools.adf.dtrt.util.StringDescriptor;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.EMFCreateCommandHandler;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectProperty;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.EAttributeProperty;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.type.IAttributeObject;
import oracle.eclipse.tools.ide.rest.object.type.IComplexTypeObject;
import oracle.eclipse.tools.ide.rest.util.DescribableType;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.type.TypePackage;
import oracle.eclipse.tools.vbundle.rest.object.BaseObjectImpl;
import oracle.eclipse.tools.vbundle.rest.object.ObjectUtil;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public final class AttributeObject extends BaseObjectImpl<Attribute>
	implements IAttributeObject {

	/**
	 * Shared by the instance getTypeDescriptor and by TYPED_DESCRIBABLE.getDescriptor, so both
	 * report the same attributeType label.
	 */
	private static final BaseDescriptor TYPE_DESCRIPTOR = new BaseDescriptor() {
		@Override
		public String getLabel() {
			return Messages.attributeType;
		}
	};
	public static final ITypedDescribable TYPED_DESCRIBABLE =
		new EMFCreateCommandHandler.ICreatableType() {
		
		@Override
		public IDescriptor getTypeDescriptor() {
			// Builds a new StringDescriptor on every call, unlike getDescriptor, which returns the
			// shared constant.
			return new StringDescriptor(Messages.attributeType);
		}
		
		@Override
		public IDescriptor getDescriptor() {
			return TYPE_DESCRIPTOR;
		}
		
		@Override
		public Class<AttributeObject> getType() {
			return AttributeObject.class;
		}
		
		@Override
		public EClass getEType() {
			return TypePackage.Literals.ATTRIBUTE;
		}
	};
	
	/**
	 * The attribute's data type, exchanged as an IDescribable and always reported as required.
	 */
	public static final IObjectProperty PROPERTY_TYPE = new BaseObjectProperty<AttributeObject>(
		Messages.type) {
		
		@Override
		public String getLabelforWidget() {
			return Messages.typeLabel;
		}
		
		@Override
		public Class<IDescribable> getType() {
			return IDescribable.class;
		}
		
		@Override
		public Class<AttributeObject> getObjectType() {
			return AttributeObject.class;
		}
		
		@Override
		public boolean isRequired(IOEPEContext context, IObject object) {
			return true;
		}
		
		@Override
		public List<?> getPossibleValues(IOEPEContext context, IObject object) {
			// Outside a REST service context no choices are offered, so the list is empty, not
			// null.
			return context instanceof IRESTServiceContext ?
				((IRESTServiceContext)context).getAvailableDataTypes() :
					Collections.emptyList();
		}
		
		@Override
		protected Object doGetValue(IOEPEContext context,
				AttributeObject object) {
			
			final Attribute attribute = object.getDecoratedObject();
			
			// An attribute with no decorated object or no type set reads as null.
			if (attribute == null || attribute.getType() == null) {
				return null;
			}
			else {
				if (context instanceof IRESTServiceContext) {
					// Prefers the describable the context already knows for this Type, so the
					// value can match an entry that getPossibleValues returned.
					IDescribable describableType = ObjectUtil.findDescribableType(
						(IRESTServiceContext) context, attribute.getType());
					
					if (describableType != null) {
						return describableType;
					}
				}
			
				// Types the context does not list are still shown, through a new DescribableType
				// wrapper.
				return new DescribableType(attribute.getType());
			}
		}
		
		@Override
		protected void doSetValue(IContextCommand command,
				AttributeObject object, Object value) throws Exception {
			
			// Turns the chosen value, such as an entry from getPossibleValues, back into a Type
			// before writing ATTRIBUTE__TYPE; any exception from either step goes to the caller.
			Type type = ObjectUtil.getType(value);
			
			DTRTUtil.setValue(object.getDecoratedObject(),
				TypePackage.Literals.ATTRIBUTE__TYPE, type);
		}
	};
	public static final IObjectProperty PROPERTY_NAME = new ObjectUtil.NameProperty<AttributeObject>() {
		@Override
		public Class<AttributeObject> getObjectType() {
			return AttributeObject.class;
		}
	};
	public static final IObjectProperty PROPERTY_DESCRIPTION = new ObjectUtil.DescriptionProperty<AttributeObject>() {
		@Override
		public Class<AttributeObject> getObjectType() {
			return AttributeObject.class;
		}
	};
	
	/**
	 * Boolean flag read from and written to ATTRIBUTE__MULTIPLE on the decorated attribute;
	 * toEObject ignores the saving flag.
	 */
	public static final IObjectProperty PROPERTY_MULTIPLE = new EAttributeProperty<AttributeObject>(
		Messages.multiple) {
		
		@Override
		public String getLabelforWidget() {
			return Messages.multipleLabel;
		}
		
		@Override
		public Class<AttributeObject> getObjectType() {
			return AttributeObject.class;
		}
		
		@Override
		public EAttribute getEAttribute() {
			return TypePackage.Literals.ATTRIBUTE__MULTIPLE;
		}
		
		@Override
		protected EObject toEObject(AttributeObject object, boolean saving) {
			
			return object.getDecoratedObject();
		}
	};
	
	/**
	 * Backs ATTRIBUTE__EXCLUDE_FROM_REPRESENTATIONS; getImageData reads this property to pick the
	 * icon.
	 */
	public static final IObjectProperty PROPERTY_EXCLUDE = new EAttributeProperty<AttributeObject>(
		Messages.exclude) {
		
		@Override
		public String getLabelforWidget() {
			return Messages.excludeLabel;
		}
		
		@Override
		public Class<AttributeObject> getObjectType() {
			return AttributeObject.class;
		}
		
		@Override
		public EAttribute getEAttribute() {
			return TypePackage.Literals.ATTRIBUTE__EXCLUDE_FROM_REPRESENTATIONS;
		}
		
		@Override
		protected EObject toEObject(AttributeObject object, boolean saving) {
			
			return object.getDecoratedObject();
		}
	};
	
	/**
	 * One fixed list shared by all instances, returned in this order with the type first; it
	 * cannot be changed at runtime.
	 */
	public static final List<? extends IObjectProperty> OBJECT_PROPERTIES =
		Collections.unmodifiableList(
			Arrays.asList(
				PROPERTY_TYPE,
				PROPERTY_NAME,
				PROPERTY_DESCRIPTION,
				PROPERTY_MULTIPLE,
				PROPERTY_EXCLUDE));

	private ComplexTypeObject parent;

	/**
	 * The parent must not be null, since its context is read before the field is set.
	 */
	public AttributeObject(ComplexTypeObject parent, Attribute baseObject) {
		
		super(parent.getContext(), baseObject);
		
		this.parent = parent;
	}

	@Override
	protected void doDispose() {

		// Cleared before the superclass dispose, so after disposal getParent and getType both
		// return null.
		this.parent = null;
		
		super.doDispose();
	}
	
	@Override
	public IComplexTypeObject getType() {
		return parent;
	}
	
	public List<? extends IObjectProperty> getObjectProperties() {
		return OBJECT_PROPERTIES;
	}

	@Override
	public BaseDescriptor getTypeDescriptor() {
		return TYPE_DESCRIPTOR;
	}
	
	@Override
	protected ImageManager.IImageData getImageData() {

		// For example, a true exclude flag gives EXCLUDED_ATTRIBUTE, and false gives the standard
		// ATTRIBUTE icon.
		return (Boolean)PROPERTY_EXCLUDE.getValue(this.getContext(), this) ?
			RESTBundleIcon.EXCLUDED_ATTRIBUTE :
				DTRTBundleIcon.ATTRIBUTE;
	}

	@Override
	public ComplexTypeObject getParent() {
		return parent;
	}
}
