package oracle.eclipse.tools.rest.profile;

import oracle.eclipse.tools.common.BaseObject;

/**
 * An object of a profile's tree below the profile: a model object seen through the profile, whose
 * settings are kept in its profile annotation.
 */
public class ProfileChildObject extends AbstractProfileObject implements BaseProfileObject<BaseObject>
{
	private final String annotationSource;

	public ProfileChildObject(BaseObject object, String annotationSource)
	{
		super(object);
		this.annotationSource = annotationSource;
	}

	@Override
	public BaseObject getEObject()
	{
		return (BaseObject)super.getEObject();
	}

	@Override
	public String getAnnotationSource()
	{
		return annotationSource;
	}
}
