/*
 * Creates Profile objects; createProfile asks the shared factory for the PROFILE class and casts
 * the result to Profile.
 */
package oracle.eclipse.tools.profile;

import org.eclipse.emf.ecore.EFactory;

import oracle.eclipse.tools.profile.impl.ProfilePackageImpl;

/**
 * The factory of the profile model.
 */
public interface ProfileFactory extends EFactory
{
	ProfileFactory eINSTANCE = new ProfilePackageImpl.ProfileFactoryImpl();

	default Profile createProfile()
	{
		return (Profile)create(ProfilePackage.Literals.PROFILE);
	}
}
