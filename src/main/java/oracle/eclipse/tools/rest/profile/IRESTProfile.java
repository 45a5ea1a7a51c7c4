package oracle.eclipse.tools.rest.profile;

/**
 * A profile kept by a standalone profile manager. Implementations are {@link AbstractProfileObject}s
 * whose model object is the Profile.
 */
public interface IRESTProfile
{
	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);
}
