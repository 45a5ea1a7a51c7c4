package oracle.eclipse.tools.rest.profile;

import oracle.eclipse.tools.common.Annotation;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.common.CommonFactory;

/**
 * A profile object that stands for a model object X and keeps its profile settings in an annotation
 * of X, the profile annotation, whose source is {@link #getAnnotationSource()}. The annotation and
 * its entries exist only while a value needs them: the model handler creates and removes them.
 * (An interface, so that callers may cast generic annotation properties to their own type variables.)
 */
public interface BaseProfileObject<X extends BaseObject>
{
	X getEObject();

	String getAnnotationSource();

	default boolean hasProfileAnnotation()
	{
		return getProfileAnotation() != null;
	}

	/**
	 * @return the profile annotation of the model object, or null when it has none
	 */
	default Annotation getProfileAnotation()
	{
		return getEObject().getAnnotation(getAnnotationSource());
	}

	default ProfileObjectModelHandler getProfileObjectModelHandler()
	{
		return ProfileObjectModelHandler.INSTANCE;
	}

	/**
	 * Makes the model changes that keep a profile object's annotation in step with its values.
	 */
	class ProfileObjectModelHandler
	{
		static final ProfileObjectModelHandler INSTANCE = new ProfileObjectModelHandler();

		public void handleCreateProfileAnnotation(BaseProfileObject<?> object)
		{
			if (!object.hasProfileAnnotation())
			{
				Annotation annotation = CommonFactory.eINSTANCE.createAnnotation();
				annotation.setSource(object.getAnnotationSource());
				object.getEObject().getAnnotations().add(annotation);
			}
		}

		public void handleRemoveProfileAnnotation(BaseProfileObject<?> object)
		{
			object.getEObject().getAnnotations().remove(object.getProfileAnotation());
		}

		/**
		 * Adds the property's entry, without a value until the property is set; creates the annotation
		 * first if needed.
		 */
		public void handleAddAnnotationPropertyEntry(BaseProfileObject<?> object, IAnnotationProperty<?, ?> property)
		{
			handleCreateProfileAnnotation(object);
			object.getProfileAnotation().getDetails().put(property.getKey(), null);
		}

		public void handleClearAnnotationPropertyEntry(BaseProfileObject<?> object, IAnnotationProperty<?, ?> property)
		{
			Annotation annotation = object.getProfileAnotation();
			if (annotation != null)
				annotation.getDetails().removeKey(property.getKey());
		}
	}
}
