/*
 * Exposes the profile model's namespace URI, its single shared instance and the PROFILE class
 * literal.
 */
package oracle.eclipse.tools.profile;

import static oracle.eclipse.tools.common.impl.ModelPackage.literal;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import oracle.eclipse.tools.profile.impl.ProfilePackageImpl;

/**
 * The profile model.
 */
public interface ProfilePackage extends EPackage
{
	String eNS_URI = "urn:oracle.eclipse.tools.profile:1.0"; //$NON-NLS-1$

	ProfilePackage eINSTANCE = new ProfilePackageImpl();

	interface Literals
	{
		/**
		 * Looked up in eINSTANCE, which must already be built when Literals is first read.
		 */
		EClass PROFILE = literal(eINSTANCE, "Profile", null); //$NON-NLS-1$
	}
}
