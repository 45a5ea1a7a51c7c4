/*
 * Declares the type model's package: its namespace URI, its single instance and the class and
 * feature literals that the factory and other code use to create and address model objects. The
 * literals are resolved against eINSTANCE by class name, plus feature name for features, so each
 * string must match a name registered by the package implementation.
 */
package oracle.eclipse.tools.type;

import static oracle.eclipse.tools.common.impl.ModelPackage.literal;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import oracle.eclipse.tools.type.impl.TypePackageImpl;

/**
 * The type model: domains of simple and complex types, and instance trees.
 */
public interface TypePackage extends EPackage
{
	String eNS_URI = "urn:oracle.eclipse.tools.type:1.0"; //$NON-NLS-1$

	TypePackage eINSTANCE = new TypePackageImpl();

	/**
	 * Literals must not be read from the package constructor: they read eINSTANCE, which is still
	 * null until that constructor returns.
	 */
	interface Literals
	{
		EClass DOMAIN = literal(eINSTANCE, "Domain", null); //$NON-NLS-1$
		EReference DOMAIN__TYPES = literal(eINSTANCE, "Domain", "types"); //$NON-NLS-1$ //$NON-NLS-2$
		EClass TYPE = literal(eINSTANCE, "Type", null); //$NON-NLS-1$
		EClass SIMPLE_TYPE = literal(eINSTANCE, "SimpleType", null); //$NON-NLS-1$
		EClass COMPLEX_TYPE = literal(eINSTANCE, "ComplexType", null); //$NON-NLS-1$
		EReference COMPLEX_TYPE__ATTRIBUTES = literal(eINSTANCE, "ComplexType", "attributes"); //$NON-NLS-1$ //$NON-NLS-2$
		EReference COMPLEX_TYPE__UNIQUE_INDEXES = literal(eINSTANCE, "ComplexType", "uniqueIndexes"); //$NON-NLS-1$ //$NON-NLS-2$
		EClass ATTRIBUTE = literal(eINSTANCE, "Attribute", null); //$NON-NLS-1$
		EReference ATTRIBUTE__TYPE = literal(eINSTANCE, "Attribute", "type"); //$NON-NLS-1$ //$NON-NLS-2$
		EAttribute ATTRIBUTE__MULTIPLE = literal(eINSTANCE, "Attribute", "multiple"); //$NON-NLS-1$ //$NON-NLS-2$
		EAttribute ATTRIBUTE__EXCLUDE_FROM_REPRESENTATIONS = literal(eINSTANCE, "Attribute", "excludeFromRepresentations"); //$NON-NLS-1$ //$NON-NLS-2$
		EClass UNIQUE_INDEX = literal(eINSTANCE, "UniqueIndex", null); //$NON-NLS-1$
		EReference UNIQUE_INDEX__ATTRIBUTES = literal(eINSTANCE, "UniqueIndex", "attributes"); //$NON-NLS-1$ //$NON-NLS-2$
		EClass INSTANCE = literal(eINSTANCE, "Instance", null); //$NON-NLS-1$
		/**
		 * Children are typed Instance, so instance trees nest to any depth.
		 */
		EReference INSTANCE__CHILDREN = literal(eINSTANCE, "Instance", "children"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
