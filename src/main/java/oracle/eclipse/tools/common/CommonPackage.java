package oracle.eclipse.tools.common;

import static oracle.eclipse.tools.common.impl.ModelPackage.literal;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import oracle.eclipse.tools.common.impl.CommonPackageImpl;

/**
 * The common model: base, named and annotation objects shared by the other models.
 */
public interface CommonPackage extends EPackage
{
	String eNS_URI = "urn:oracle.eclipse.tools.common:1.0"; //$NON-NLS-1$

	CommonPackage eINSTANCE = new CommonPackageImpl();

	interface Literals
	{
		EClass BASE_OBJECT = literal(eINSTANCE, "BaseObject", null); //$NON-NLS-1$
		EAttribute BASE_OBJECT__DESCRIPTION = literal(eINSTANCE, "BaseObject", "description"); //$NON-NLS-1$ //$NON-NLS-2$
		EClass NAMED_OBJECT = literal(eINSTANCE, "NamedObject", null); //$NON-NLS-1$
		EAttribute NAMED_OBJECT__NAME = literal(eINSTANCE, "NamedObject", "name"); //$NON-NLS-1$ //$NON-NLS-2$
		EClass NAME_VALUE_PAIR = literal(eINSTANCE, "NameValuePair", null); //$NON-NLS-1$
		EClass ANNOTATION = literal(eINSTANCE, "Annotation", null); //$NON-NLS-1$
		EReference ANNOTATION__CONTENTS = literal(eINSTANCE, "Annotation", "contents"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
