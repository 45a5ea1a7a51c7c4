/*
 * Wraps an EMF SimpleType. It has only name and description properties and adds no child content
 * of its own. The parent domain, the context and dispose handling come from TypeObject.
 * TYPED_DESCRIBABLE maps the SIMPLE_TYPE EClass to this class so that new simple types can be
 * created.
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
import oracle.eclipse.tools.adf.dtrt.vcommon.command.EMFCreateCommandHandler;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.type.SimpleType;
import oracle.eclipse.tools.type.TypePackage;
import oracle.eclipse.tools.vbundle.rest.object.ObjectUtil;

import org.eclipse.emf.ecore.EClass;

public final class SimpleTypeObject extends TypeObject<SimpleType> {

	/**
	 * Uses the same TYPE icon as ComplexTypeObject; the two differ only in their label.
	 */
	private static final BasicDescriptor TYPE_DESCRIPTOR = new BasicDescriptor(
		Messages.simpleType, null, RESTBundleIcon.TYPE);
	
	public static final ITypedDescribable TYPED_DESCRIBABLE = 
		new EMFCreateCommandHandler.ICreatableType() {
		
		@Override
		public IDescriptor getTypeDescriptor() {
			// Returns a new StringDescriptor on each call, while getDescriptor returns the shared
			// TYPE_DESCRIPTOR.
			return new StringDescriptor(Messages.simpleType);
		}
		
		@Override
		public IDescriptor getDescriptor() {
			return TYPE_DESCRIPTOR;
		}
		
		@Override
		public Class<SimpleTypeObject> getType() {
			return SimpleTypeObject.class;
		}
		
		@Override
		public EClass getEType() {
			return TypePackage.Literals.SIMPLE_TYPE;
		}
	};
	
	public static final IObjectProperty PROPERTY_NAME = new ObjectUtil.NameProperty<SimpleTypeObject>() {
		@Override
		public Class<SimpleTypeObject> getObjectType() {
			return SimpleTypeObject.class;
		}
	};
	
	public static final IObjectProperty PROPERTY_DESCRIPTION = new ObjectUtil.DescriptionProperty<SimpleTypeObject>() {
		@Override
		public Class<SimpleTypeObject> getObjectType() {
			return SimpleTypeObject.class;
		}
	};

	/**
	 * One unmodifiable list shared by all instances, in this order: name, then description.
	 */
	public static final List<? extends IObjectProperty> OBJECT_PROPERTIES =
		Collections.unmodifiableList(
			Arrays.asList(
				PROPERTY_NAME,
				PROPERTY_DESCRIPTION));

	/**
	 * The parent must not be null, because TypeObject reads its context in the constructor.
	 */
	public SimpleTypeObject(DomainObject parent, SimpleType baseObject) {
		
		super(parent, baseObject);
	}
	
	public List<? extends IObjectProperty> getObjectProperties() {
		
		return OBJECT_PROPERTIES;
	}

	@Override
	public BaseDescriptor getTypeDescriptor() {
		
		return TYPE_DESCRIPTOR;
	}
}
