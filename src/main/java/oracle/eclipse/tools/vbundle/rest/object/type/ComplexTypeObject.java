/*
 * Wraps an EMF ComplexType whose children are its attributes and its unique indexes. Attributes
 * come through the inherited content machinery: getContentFeature, getChildType and toChild point
 * it at COMPLEX_TYPE__ATTRIBUTES and AttributeObject. Unique indexes use a second, separate helper
 * bound to COMPLEX_TYPE__UNIQUE_INDEXES. doDispose disposes that helper first and then the
 * superclass. Only name and description are editable here, and TYPED_DESCRIBABLE lets new complex
 * types be created from the COMPLEX_TYPE EClass.
 */
package oracle.eclipse.tools.vbundle.rest.object.type;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.util.BaseDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.adf.dtrt.util.StringDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.emf.EObjectDecoratorContentHelper;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.EMFCreateCommandHandler;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectDecorator;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;
import oracle.eclipse.tools.ide.rest.object.type.IAttributeObject;
import oracle.eclipse.tools.ide.rest.object.type.IComplexTypeObject;
import oracle.eclipse.tools.ide.rest.object.type.IUniqueIndexObject;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.ComplexType;
import oracle.eclipse.tools.type.TypePackage;
import oracle.eclipse.tools.type.UniqueIndex;
import oracle.eclipse.tools.vbundle.rest.object.ObjectUtil;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public final class ComplexTypeObject extends TypeObject<ComplexType>
	implements IComplexTypeObject {

	/**
	 * Label complexType, a null second argument and the TYPE icon; SimpleTypeObject uses the same
	 * icon with a different label.
	 */
	private static final BasicDescriptor TYPE_DESCRIPTOR = new BasicDescriptor(
		Messages.complexType, null,
		
		RESTBundleIcon.TYPE
	);
	
	public static final ITypedDescribable TYPED_DESCRIBABLE = 
		new EMFCreateCommandHandler.ICreatableType() {
		
		@Override
		public IDescriptor getTypeDescriptor() {
			return new StringDescriptor(Messages.complexType);
		}
		
		@Override
		public IDescriptor getDescriptor() {
			return TYPE_DESCRIPTOR;
		}
		
		@Override
		public Class<ComplexTypeObject> getType() {
			return ComplexTypeObject.class;
		}
		
		@Override
		public EClass getEType() {
			return TypePackage.Literals.COMPLEX_TYPE;
		}
	};
	
	public static final IObjectProperty PROPERTY_NAME = new ObjectUtil.NameProperty<ComplexTypeObject>() {
		@Override
		public Class<ComplexTypeObject> getObjectType() {
			return ComplexTypeObject.class;
		}
	};
	
	public static final IObjectProperty PROPERTY_DESCRIPTION = new ObjectUtil.DescriptionProperty<ComplexTypeObject>() {
		@Override
		public Class<ComplexTypeObject> getObjectType() {
			return ComplexTypeObject.class;
		}
	};

	public static final List<? extends IObjectProperty> OBJECT_PROPERTIES =
		Collections.unmodifiableList(
			Arrays.asList(
				PROPERTY_NAME,
				PROPERTY_DESCRIPTION));
	
	/**
	 * A second helper is needed because the inherited content feature already covers attributes.
	 * It reads from this instance's ComplexType through ComplexTypeObject.this. toEChild unwraps a
	 * decorator back to its model object, and toChild wraps each UniqueIndex in a
	 * UniqueIndexObject whose parent is this.
	 */
	EObjectDecoratorContentHelper uniqueIndexContentHelper = 
			new EObjectDecoratorContentHelper() {
				@Override
				public EStructuralFeature getContentFeature() {
					return TypePackage.Literals.COMPLEX_TYPE__UNIQUE_INDEXES;
				}
				
				@Override
				public Class<?> getChildType() {
					return UniqueIndexObject.class;
				}
				
				@Override
				public EObject getEObject() {
					return ComplexTypeObject.this.getDecoratedObject();
				}
				
				@Override
				protected Object toEChild(Object child) {
					return BaseObjectDecorator.toDecoratedObject(child);
				}
				
				@Override
				protected Object toChild(Object eChild) {
					return new UniqueIndexObject(ComplexTypeObject.this, (UniqueIndex)eChild);
				}
	};

	public ComplexTypeObject(DomainObject parent, ComplexType baseObject) {
		
		super(parent, baseObject);
	}

	@Override
	protected void doDispose() {

		// The null check means a repeated dispose skips the helper instead of disposing it twice.
		if (uniqueIndexContentHelper != null) {
			uniqueIndexContentHelper.dispose();
			uniqueIndexContentHelper = null;
		}
		
		super.doDispose();
	}
	
	public List<? extends IObjectProperty> getObjectProperties() {
		
		return OBJECT_PROPERTIES;
	}

	@Override
	public BaseDescriptor getTypeDescriptor() {
		
		return TYPE_DESCRIPTOR;
	}

	
	@Override
	protected EStructuralFeature getContentFeature() {
		return TypePackage.Literals.COMPLEX_TYPE__ATTRIBUTES;
	}
	
	@Override
	protected Class<AttributeObject> getChildType() {
		return AttributeObject.class;
	}
	
	@Override
	protected AttributeObject toChild(Object eChild ) {
		// Each element of the attributes feature is cast to Attribute and wrapped with this as its
		// parent.
		return new AttributeObject(this, (Attribute)eChild);
	}

	@Override
	protected EObjectDecoratorContentHelper createContentHelper() {
		return doCreateContentHelper();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<IUniqueIndexObject> getUniqueIndexes() {
		// Reads from the separate helper; call it only before dispose, because the field is null
		// afterwards.
		return uniqueIndexContentHelper.getChildren();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<IAttributeObject> getAttributes() {
		
		// The unchecked cast holds because every child is built by toChild, which only creates
		// AttributeObject.
		return (List<IAttributeObject>)getChildren();
	}
}
