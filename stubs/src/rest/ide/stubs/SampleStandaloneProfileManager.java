// Stands in for the editor-independent profile manager of another tool of the host: keeps its profiles
// as Profile objects in the Root's profile registry annotation.
package rest.ide.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import oracle.eclipse.tools.common.Annotation;
import oracle.eclipse.tools.common.CommonFactory;
import oracle.eclipse.tools.common.CommonPackage;
import oracle.eclipse.tools.profile.Profile;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.rest.profile.AbstractProfileObject;
import oracle.eclipse.tools.rest.profile.IRESTProfile;
import oracle.eclipse.tools.rest.profile.IStandaloneProfileManager;
import oracle.eclipse.tools.type.Domain;

import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Each profile gets the source "managerSource#uuid"; the same source names the annotations that its
 * nodes keep on the model objects they stand for.
 */
public class SampleStandaloneProfileManager implements IStandaloneProfileManager {
	private final String source;

	/** The source of the Root's annotation that holds the profiles (the plug-in's profile registry). */
	private final String registrySource;

	public SampleStandaloneProfileManager(String source, String registrySource) {
		this.source = source;
		this.registrySource = registrySource;
	}

	@Override
	public String getUniqueSourceId() {
		return source + '#' + UUID.randomUUID();
	}

	@Override
	public List<? extends IRESTProfile> getProfiles(Root root, Domain domain) {
		Annotation registry = root.getAnnotation(registrySource);
		return registry == null ? List.of() : registry.getContents().stream()
				.filter(o -> o instanceof Profile && ((Profile) o).getSource() != null && ((Profile) o).getSource().startsWith(source + '#'))
				.map(o -> new SampleProfile((Profile) o)).collect(Collectors.toList());
	}

	@Override
	public IRESTProfile createProfile(Root root, Domain domain, Profile profile) {
		Annotation registry = root.getAnnotation(registrySource);
		if (registry == null) {
			registry = CommonFactory.eINSTANCE.createAnnotation();
			registry.setSource(registrySource);
			root.getAnnotations().add(registry);
		}
		registry.getContents().add(profile);
		return new SampleProfile(profile);
	}

	/**
	 * Removes the profile and the annotations its nodes left on the model objects.
	 */
	@Override
	public boolean deleteProfile(Root root, Domain domain, IRESTProfile profile) {
		Profile eProfile = (Profile) ((SampleProfile) profile).getEObject();
		Annotation registry = root.getAnnotation(registrySource);
		if (registry == null || !registry.getContents().remove(eProfile)) {
			return false;
		}
		List<Annotation> left = new ArrayList<>();
		root.eAllContents().forEachRemaining(
				o -> { if (o instanceof Annotation && eProfile.getSource().equals(((Annotation) o).getSource())) left.add((Annotation) o); });
		left.forEach(EcoreUtil::remove);
		return true;
	}

	/**
	 * A profile seen through its Profile object.
	 */
	static final class SampleProfile extends AbstractProfileObject implements IRESTProfile {
		SampleProfile(Profile profile) {
			super(profile);
		}

		Profile getProfile() {
			return (Profile) getEObject();
		}

		@Override
		public String getName() {
			return getProfile().getName();
		}

		@Override
		public void setName(String name) {
			getProfile().setName(name);
		}

		@Override
		public String getDescription() {
			return getProfile().getDescription();
		}

		@Override
		public void setDescription(String description) {
			getProfile().eSet(CommonPackage.Literals.BASE_OBJECT__DESCRIPTION, description);
		}
	}
}
