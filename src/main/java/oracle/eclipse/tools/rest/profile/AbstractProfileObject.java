package oracle.eclipse.tools.rest.profile;

import org.eclipse.emf.ecore.EObject;

/**
 * An object of a profile: a profile itself or an object of its tree, standing for one model object.
 */
public abstract class AbstractProfileObject
{
	private final EObject eObject;

	protected AbstractProfileObject(EObject eObject)
	{
		this.eObject = eObject;
	}

	/**
	 * @return the model object this profile object stands for, the Profile for a profile
	 */
	public EObject getEObject()
	{
		return eObject;
	}
}
