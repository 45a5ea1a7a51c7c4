package oracle.eclipse.tools.rest.profile;

import oracle.eclipse.tools.common.Annotation;

/**
 * A property of a profile object O whose value V is kept as an entry (a detail under {@link #getKey()})
 * of the object's profile annotation; see {@link BaseProfileObject}.
 */
public interface IAnnotationProperty<O, V>
{
	/**
	 * @return the detail key of the entry in the profile annotation
	 */
	String getKey();

	/**
	 * @return true if the value must be kept in an entry; false for a value the model has without one
	 */
	default boolean needsAnnotationPropertyEntry(O object, V value)
	{
		return value != null;
	}

	/**
	 * @param object a {@link BaseProfileObject}
	 */
	default boolean hasAnnotationPropertyEntry(O object)
	{
		Annotation annotation = ((BaseProfileObject<?>)object).getProfileAnotation();
		return annotation != null && annotation.getDetails().containsKey(getKey());
	}
}
