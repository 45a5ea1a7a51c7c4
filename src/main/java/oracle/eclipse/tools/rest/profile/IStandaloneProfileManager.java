package oracle.eclipse.tools.rest.profile;

import java.util.List;

import oracle.eclipse.tools.profile.Profile;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.type.Domain;

/**
 * Keeps the profiles of one kind in a REST service model, independent of any editor.
 */
public interface IStandaloneProfileManager
{
	/**
	 * @return the source set on the Profiles this manager creates, telling them from other managers'
	 */
	String getUniqueSourceId();

	/**
	 * @return this manager's profiles of the model, in their order
	 */
	List<? extends IRESTProfile> getProfiles(Root root, Domain domain);

	/**
	 * Adds the profile to the model, so that the next {@link #getProfiles} lists it.
	 * @return the new profile, whose model object is the given Profile
	 */
	IRESTProfile createProfile(Root root, Domain domain, Profile profile);

	/**
	 * Removes the profile from the model.
	 * @return true if it was removed
	 */
	boolean deleteProfile(Root root, Domain domain, IRESTProfile profile);
}
