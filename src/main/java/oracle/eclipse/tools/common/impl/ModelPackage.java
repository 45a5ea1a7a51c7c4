/*
 * Lets a package subclass build its Ecore metamodel in code. The constructor names the package and
 * gives it a resource. eClass, attribute, reference and eEnum then add classifiers and features,
 * and register() freezes the package and publishes it in the global registry. The creator of each
 * concrete class is kept in a map, which the nested Factory reads to build the right ModelObject
 * subclass and bind it to its EClass. The Factory also reads and writes enum values by their
 * literal.
 */
package oracle.eclipse.tools.common.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Base of the model packages: the metamodel is built in code by the subclass constructor, and the
 * {@link Factory} creates the {@link ModelObject} subclass registered for each concrete EClass.
 */
public abstract class ModelPackage extends EPackageImpl
{
	/**
	 * Holds a creator for each concrete EClass. eClass() fills it and Factory.create reads it; a
	 * class with no entry is created by EMF's default factory.
	 */
	private final Map<EClass, Supplier<? extends ModelObject>> creators = new HashMap<>();

	protected ModelPackage(String name, String nsURI, EFactory factory)
	{
		super(nsURI, factory);
		setName(name);
		setNsPrefix(name);
		setNsURI(nsURI);
		// Puts the package in a resource under its namespace URI, so its classifiers get URIs that
		// serialized references can point to.
		createResource(nsURI);
	}

	/** Ends the construction: freezes the metamodel and registers the package. */
	protected void register()
	{
		// Freezing comes before publishing, so the package is found in the registry only once it
		// has been built.
		freeze();
		EPackage.Registry.INSTANCE.put(getNsURI(), this);
	}

	/** Creates an EClass; abstract when <code>creator</code> is null. */
	protected EClass eClass(String name, Class<?> instanceClass, Supplier<? extends ModelObject> creator, EClass... superTypes)
	{
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		eClass.setInstanceClass(instanceClass);
		// A null creator makes the class abstract; a caller can undo that afterwards, as the
		// map-entry class does.
		eClass.setAbstract(creator == null);
		for (EClass superType : superTypes)
			eClass.getESuperTypes().add(superType);
		getEClassifiers().add(eClass);
		// Only concrete classes get a creator entry, so Factory.create falls back to EMF for every
		// other class.
		if (creator != null)
			creators.put(eClass, creator);
		return eClass;
	}

	protected EAttribute attribute(EClass owner, String name, EClassifier type)
	{
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		return feature(owner, attribute, name, type);
	}

	protected EReference reference(EClass owner, String name, EClass type, boolean containment, boolean many)
	{
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setContainment(containment);
		// Containment references are set not to resolve proxies, and cross references are set to
		// resolve them.
		reference.setResolveProxies(!containment);
		// An upper bound of -1 is EMF's unbounded value and makes the feature a list; 1 makes it
		// single-valued.
		reference.setUpperBound(many ? -1 : 1);
		return feature(owner, reference, name, type);
	}

	/**
	 * Shared by attribute and reference. It returns the same type F it was given, so callers keep
	 * an EAttribute or an EReference without a cast.
	 */
	private static <F extends EStructuralFeature> F feature(EClass owner, F feature, String name, EClassifier type)
	{
		feature.setName(name);
		feature.setEType(type);
		owner.getEStructuralFeatures().add(feature);
		return feature;
	}

	/** Creates an EEnum whose literals are the constants of the Java enum. */
	protected <E extends Enum<E> & Enumerator> EEnum eEnum(Class<E> enumClass)
	{
		EEnum eEnum = EcoreFactory.eINSTANCE.createEEnum();
		eEnum.setName(enumClass.getSimpleName());
		eEnum.setInstanceClass(enumClass);
		// Each Java constant becomes one literal. With ModelEnum, the second constant of an enum
		// gets value 1, and the constant's name serves as both its name and its literal.
		for (E constant : enumClass.getEnumConstants())
		{
			EEnumLiteral literal = EcoreFactory.eINSTANCE.createEEnumLiteral();
			literal.setName(constant.getName());
			literal.setValue(constant.getValue());
			literal.setLiteral(constant.getLiteral());
			// Linking the literal to the Java constant lets EMF hand out the enum constant itself
			// as the value.
			literal.setInstance(constant);
			eEnum.getELiterals().add(literal);
		}
		getEClassifiers().add(eEnum);
		return eEnum;
	}

	/** Looks up a classifier or a feature, for the <code>Literals</code> of the package interfaces. */
	@SuppressWarnings("unchecked")
	public static <T> T literal(EPackage ePackage, String classifier, String feature)
	{
		EClassifier eClassifier = ePackage.getEClassifier(classifier);
		// A null feature returns the classifier itself; otherwise the classifier is cast to EClass
		// and its feature is looked up by name.
		return (T)(feature == null ? eClassifier : ((EClass)eClassifier).getEStructuralFeature(feature));
	}

	/** The factory of a model package. */
	public static class Factory extends EFactoryImpl
	{
		@Override
		public EObject create(EClass eClass)
		{
			// Looks up the creator in the package that owns this factory, so one Factory class can
			// serve every ModelPackage subclass.
			Supplier<? extends ModelObject> creator = ((ModelPackage)getEPackage()).creators.get(eClass);
			if (creator == null)
				return super.create(eClass);
			ModelObject object = creator.get();
			// ModelObject.get and set look features up through eClass(), so the object must be
			// bound to its EClass before any feature is read or written.
			object.eSetClass(eClass);
			return object;
		}

		@Override
		public Object createFromString(EDataType eDataType, String value)
		{
			// For an enum, a literal string such as a constant's name maps back to that Java
			// constant; a null value and every other data type go to EMF's default conversion.
			return eDataType instanceof EEnum && value != null ? ((EEnum)eDataType).getEEnumLiteralByLiteral(value).getInstance() : super.createFromString(eDataType, value);
		}

		@Override
		public String convertToString(EDataType eDataType, Object value)
		{
			// Writes any Enumerator as its literal, so output and createFromString agree; every
			// other value uses EMF's default conversion.
			return value instanceof Enumerator ? ((Enumerator)value).getLiteral() : super.convertToString(eDataType, value);
		}
	}
}
