/*
 * Builds the profile model in its constructor: one Profile class whose objects are ProfileImpl
 * instances, then the package is registered; the factory and implementation classes add nothing of
 * their own.
 */
package oracle.eclipse.tools.profile.impl;

import oracle.eclipse.tools.common.CommonPackage;
import oracle.eclipse.tools.common.impl.ModelObject;
import oracle.eclipse.tools.common.impl.ModelPackage;
import oracle.eclipse.tools.profile.Profile;
import oracle.eclipse.tools.profile.ProfileFactory;
import oracle.eclipse.tools.profile.ProfilePackage;

/**
 * Builds the profile model.
 */
public class ProfilePackageImpl extends ModelPackage implements ProfilePackage
{
	public ProfilePackageImpl()
	{
		super("profile", eNS_URI, ProfileFactory.eINSTANCE); //$NON-NLS-1$
		// The two supertypes match the interfaces Profile extends, NamedObject and Annotation.
		eClass("Profile", Profile.class, ProfileImpl::new, CommonPackage.Literals.NAMED_OBJECT, CommonPackage.Literals.ANNOTATION); //$NON-NLS-1$
		register();
	}

	public static class ProfileFactoryImpl extends Factory implements ProfileFactory
	{
	}

	static class ProfileImpl extends ModelObject implements Profile
	{
	}
}
