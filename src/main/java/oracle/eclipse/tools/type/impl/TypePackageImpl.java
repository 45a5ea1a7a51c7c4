/*
 * Builds the type model at run time: the constructor defines each class with its interface,
 * implementation constructor and supertype, then adds the references and attributes between them,
 * then registers the package. The implementation classes are empty, so every getter and setter is
 * an interface default method that reads or writes a feature by name through ModelObject; those
 * names must match the ones defined here.
 */
package oracle.eclipse.tools.type.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcorePackage;

import oracle.eclipse.tools.common.CommonPackage;
import oracle.eclipse.tools.common.impl.ModelObject;
import oracle.eclipse.tools.common.impl.ModelPackage;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.ComplexType;
import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.type.Instance;
import oracle.eclipse.tools.type.SimpleType;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.type.TypeFactory;
import oracle.eclipse.tools.type.TypePackage;
import oracle.eclipse.tools.type.UniqueIndex;

/**
 * Builds the type model.
 */
public class TypePackageImpl extends ModelPackage implements TypePackage
{
	public TypePackageImpl()
	{
		super("type", eNS_URI, TypeFactory.eINSTANCE); //$NON-NLS-1$
		EcorePackage ecore = EcorePackage.eINSTANCE;
		EClass domain = eClass("Domain", Domain.class, DomainImpl::new, CommonPackage.Literals.NAMED_OBJECT); //$NON-NLS-1$
		// Type is given no constructor, unlike its two subtypes.
		EClass type = eClass("Type", Type.class, null, CommonPackage.Literals.NAMED_OBJECT); //$NON-NLS-1$
		EClass simpleType = eClass("SimpleType", SimpleType.class, SimpleTypeImpl::new, type); //$NON-NLS-1$
		EClass complexType = eClass("ComplexType", ComplexType.class, ComplexTypeImpl::new, type); //$NON-NLS-1$
		EClass attribute = eClass("Attribute", Attribute.class, AttributeImpl::new, CommonPackage.Literals.NAMED_OBJECT); //$NON-NLS-1$
		EClass uniqueIndex = eClass("UniqueIndex", UniqueIndex.class, UniqueIndexImpl::new, CommonPackage.Literals.BASE_OBJECT); //$NON-NLS-1$
		EClass instance = eClass("Instance", Instance.class, InstanceImpl::new, CommonPackage.Literals.BASE_OBJECT); //$NON-NLS-1$
		// Across these calls the last flag is true exactly for the features the interfaces read as
		// an EList, and the first flag is true for types and children, the features whose owners
		// Type.getDomain and Instance.getParent find through eContainer.
		reference(domain, "types", type, true, true); //$NON-NLS-1$
		reference(complexType, "attributes", attribute, true, true); //$NON-NLS-1$
		reference(complexType, "uniqueIndexes", uniqueIndex, true, true); //$NON-NLS-1$
		reference(attribute, "type", type, false, false); //$NON-NLS-1$
		attribute(attribute, "multiple", ecore.getEBoolean()); //$NON-NLS-1$
		attribute(attribute, "excludeFromRepresentations", ecore.getEBoolean()); //$NON-NLS-1$
		reference(uniqueIndex, "attributes", attribute, false, true); //$NON-NLS-1$
		attribute(instance, "typeName", ecore.getEString()); //$NON-NLS-1$
		// Value is marked transient, so EMF does not save it with the resource; EJavaObject lets
		// it hold an object of any class.
		attribute(instance, "value", ecore.getEJavaObject()).setTransient(true); //$NON-NLS-1$
		reference(instance, "type", type, false, false); //$NON-NLS-1$
		reference(instance, "children", instance, true, true); //$NON-NLS-1$
		// Runs after every class and feature has been defined.
		register();
	}

	public static class TypeFactoryImpl extends Factory implements TypeFactory
	{
	}

	static class DomainImpl extends ModelObject implements Domain
	{
	}

	static class SimpleTypeImpl extends ModelObject implements SimpleType
	{
	}

	static class ComplexTypeImpl extends ModelObject implements ComplexType
	{
	}

	static class AttributeImpl extends ModelObject implements Attribute
	{
	}

	static class UniqueIndexImpl extends ModelObject implements UniqueIndex
	{
	}

	static class InstanceImpl extends ModelObject implements Instance
	{
	}
}
