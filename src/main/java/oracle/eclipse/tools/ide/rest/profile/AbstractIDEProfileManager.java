/*
 * Base class for profile managers bound to one REST service context. It keeps descriptive settings
 * (name, description, source, icon and flags) that are set through plain setters. It forwards
 * listing, creation and deletion of profiles to a standalone manager supplied by the subclass,
 * passing the model Root and Domain unwrapped from the context. After a create or delete it resets
 * the context's profiles root, and createProfile then finds the new node by matching the EMF
 * Profile object. setContext must be called before any method that reads the root, domain or
 * profiles root.
 */
package oracle.eclipse.tools.ide.rest.profile;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.context.command.IContextCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.context.IUIObjectEditor;
import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.DTRTBundleIcon;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.adf.dtrt.util.ImageManager;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.EMFCreateCommandHandler;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;
import oracle.eclipse.tools.profile.Profile;
import oracle.eclipse.tools.profile.ProfileFactory;
import oracle.eclipse.tools.profile.ProfilePackage;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.rest.profile.AbstractProfileObject;
import oracle.eclipse.tools.rest.profile.IRESTProfile;
import oracle.eclipse.tools.rest.profile.IStandaloneProfileManager;
import oracle.eclipse.tools.rest.profile.ProfileChildObject;
import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RootObject;
import oracle.eclipse.tools.vbundle.rest.object.type.DomainObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.services.IDisposable;

/**
 * Abstract IDE profile manager implementation.
 *
 */
public abstract class AbstractIDEProfileManager implements IProfileManager, IDisposable,
		EMFCreateCommandHandler.ICreatableType2 {
	private String name;
	private String description;
	private URI source;
	private boolean multiInstance;
	private boolean creatable;
	private URL icon;
	/**
	 * Built lazily from the name, description and image data, so setName or setDescription calls
	 * made after the first getTypeDescriptor do not change the cached descriptor.
	 */
	private BasicDescriptor typeDescriptor;
	/**
	 * Cached by getImageData; it is null until first requested and becomes null again after
	 * dispose.
	 */
	private ImageManager.IImageData imageData;
	private IRESTServiceContext context;

	/**
	 * Subclass cleanup runs first, while the context is still set, and only then are the
	 * references dropped; the name, description, source and flags are kept.
	 */
	@Override
	public void dispose() {
		this.doDispose();
		this.context = null;
		this.imageData = null;
		this.typeDescriptor = null;
		this.icon = null;
	}

	protected void doDispose() {
	}

	@Override
	public List<? extends IRESTProfile> getProfiles() {
		// Adapters are added before the validity check, so the hook runs even when isValid is
		// false and an empty list is returned.
		this.addProfileAdapters(this.getRoot(), this.getDomain());
		return this.isValid() ? this.getStandaloneProfileManager().getProfiles(this.getRoot(), this.getDomain())
				: Collections.emptyList();
	}

	/**
	 * Hook that does nothing here; subclasses can use it to attach to the model root and domain
	 * before profiles are read.
	 */
	protected void addProfileAdapters(final Root root, final Domain domain) {
	}

	private Root getRoot() {
		// Expects the context root to be a RootObject decorating a Root; any other kind of object
		// makes the cast throw ClassCastException.
		return ((RootObject) this.getContext().getRoot()).getDecoratedObject();
	}

	private Domain getDomain() {
		return ((DomainObject) this.getContext().getDomain()).getDecoratedObject();
	}

	protected abstract IStandaloneProfileManager getStandaloneProfileManager();

	/**
	 * Sets context.
	 *
	 * @param context IDE REST service context
	 */
	public void setContext(final IRESTServiceContext context) {
		// The null check applies only when assertions are enabled; otherwise null is stored, and
		// later root, domain or profiles-root lookups dereference it.
		assert context != null;
		this.context = context;
	}

	/**
	 * Returns context.
	 *
	 * @return IDE REST service context
	 */
	public final IRESTServiceContext getContext() {
		return this.context;
	}

	/**
	 * Sets name.
	 *
	 * @param name name
	 */
	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Sets description.
	 *
	 * @param description description
	 */
	public void setDescription(final String description) {
		this.description = description;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	public boolean isCreatable() {
		return this.creatable;
	}

	/**
	 * Marks the profile UI type as creatable.
	 *
	 * @param newCreatable creatable flag
	 */
	public void setCreatable(final boolean newCreatable) {
		this.creatable = newCreatable;
	}

	/**
	 * Sets source URI.
	 *
	 * @param source source URI
	 */
	public void setSource(final URI source) {
		this.source = source;
	}

	public IDescriptor getDescriptor() {
		return this.getTypeDescriptor();
	}

	@Override
	public BasicDescriptor getTypeDescriptor() {
		// Created on first call and reused afterwards.
		if (this.typeDescriptor == null) {
			this.typeDescriptor = new BasicDescriptor(this.getName(), this.getDescription(), this.getImageData());
		}
		return this.typeDescriptor;
	}

	public Class<? extends IObject> getType() {
		return ProfileNode.class;
	}

	public EClass getEType() {
		return ProfilePackage.Literals.PROFILE;
	}

	/**
	 * Returns source URI.
	 *
	 * @return source URI
	 */
	public URI getSource() {
		return this.source;
	}

	/**
	 * Sets icon URL.
	 *
	 * @param iconURL icon URL
	 */
	public void setIconURL(final URL iconURL) {
		this.icon = iconURL;
	}

	/**
	 * Returns icon URL.
	 *
	 * @return icon URL
	 */
	public URL getIconURL() {
		return this.icon;
	}

	/**
	 * Returns default profile image data.
	 *
	 * @return default profile image data
	 */
	protected ImageManager.IImageData getDefaultProfileImageData() {
		return DTRTBundleIcon.REST_SERVICE;
	}

	/**
	 * Marks profile manager as multi-instance.
	 *
	 * @param multiInstance if true multiple profile instances can be created
	 */
	public void setMultiInstance(final boolean multiInstance) {
		this.multiInstance = multiInstance;
	}

	/**
	 * Checks whether the profile UI type is multi-instance.
	 *
	 * @return if true multiple profile instances can be created
	 */
	public boolean isMultiInstance() {
		return this.multiInstance;
	}

	@Override
	public IProfileNode createProfile(final String name) {
		final Profile eProfile = ProfileFactory.eINSTANCE.createProfile();
		// A name that DTRTUtil.isEmpty reports as empty falls back to the bare prefix, for example
		// "profile" with no number; generateUniqueName is the method that appends a counter.
		eProfile.setName(DTRTUtil.isEmpty(name) ? this.getDefaultNamePrefix() : name);
		// The standalone manager supplies a unique source id, which is set before the profile is
		// handed to it for creation.
		eProfile.setSource(this.getStandaloneProfileManager().getUniqueSourceId());
		final IRESTProfile profile = this.getStandaloneProfileManager().createProfile(this.getRoot(), this.getDomain(),
				eProfile);
		assert profile != null;

		final ProfilesNode profilesNode = (ProfilesNode) this.getContext().getProfilesRoot();
		// The profiles root is reset before getChildren so that the lookup sees the profile just
		// created.
		profilesNode.reset();
		// Matches by identity on the EMF Profile wrapped by each node, and returns null if no node
		// wraps it.
		return profilesNode.getChildren().stream().map(n -> (ProfileNode) n)
				.filter(p -> ((AbstractProfileObject) p.getDecoratedObject()).getEObject() == eProfile)
				.findFirst().orElse(null);
	}

	@Override
	public boolean deleteProfile(final IRESTProfileNode profileNode) {
		// Anything that is not a ProfileNode, or is already marked deleted, is refused with false
		// before the standalone manager is called.
		if (!(profileNode instanceof ProfileNode) || profileNode.isDeleted()) {
			return false;
		}
		final ProfileNode node = (ProfileNode) profileNode;
		// The result from the standalone manager is returned as is, after the profiles root has
		// been reset.
		final boolean deleted = this.getStandaloneProfileManager().deleteProfile(this.getRoot(), this.getDomain(),
				node.getDecoratedObject());
		assert deleted;

		final ProfilesNode profilesNode = (ProfilesNode) this.getContext().getProfilesRoot();
		profilesNode.reset();
		return deleted;
	}

	public boolean canDeleteProfileNode(final IProfileNode profileNode) {
		// Always false here; subclasses may override this to allow deletion from the node itself.
		return false;
	}

	/**
	 * Subclass hooks that build a profile's tree: the root nodes for a profile node, and one child
	 * node for each profile child object under a parent.
	 */
	public abstract List<? extends IRESTObjectChild> createProfileRootNodes(final ProfileNode profileNode);

	public abstract IRESTObjectChild createNode(final IRESTObject parentNode, final ProfileChildObject eNodeProfile);

	@Override
	public abstract IUIObjectEditor getProfileObjectEditor(IProfileNode profileNode);

	@Override
	public final ImageManager.IImageData getImageData() {
		// The default bundle icon is used unless an icon URL is set and readable, in which case the
		// image at that URL is loaded and registered with ImageManager in its place.
		if (this.imageData == null) {
			this.imageData = this.getDefaultProfileImageData();
			ImageData iconImageData = this.getImageData(this.getIconURL());
			if (iconImageData != null) {
				ImageDescriptor imageDescriptor = ImageDescriptor.createFromImageData(iconImageData);
				this.imageData = ImageManager.getInstance().getImageData(imageDescriptor.createImage());
			}
		}
		return this.imageData;
	}

	/**
	 * Returns null for a null URL or when reading it throws IOException; the stream is closed in
	 * both cases.
	 */
	protected ImageData getImageData(final URL imageURL) {
		if (imageURL != null) {
			try (InputStream is = imageURL.openStream()) {
				return new ImageData(is);
			} catch (final IOException e) {
				// Unreadable icon: no image data.
			}
		}
		return null;
	}

	public String generateUniqueName() {
		final String namePrefix = this.getDefaultNamePrefix();
		int i = 0;
		// Counts up from 1 until no child of the profiles root has that label. For example, with
		// profile1 and profile2 present it returns profile3. The loop has no upper bound.
		while (!this.uniqueProfileName(namePrefix + (++i))) {
		}
		return namePrefix + i;
	}

	private boolean uniqueProfileName(final String name) {
		// Labels are compared exactly and case-sensitively against every current child of the
		// profiles root.
		for (final IRESTObjectChild node : this.getContext().getProfilesRoot().getChildren()) {
			if (node.getDescriptor().getLabel().equals(name)) {
				return false;
			}
		}
		return true;
	}

	protected String getDefaultNamePrefix() {
		return "profile"; //$NON-NLS-1$
	}

	@Override
	public List<? extends ITypedDescribable> getCreateableTypes(
			@SuppressWarnings("unused") final IProfileNode parentProfileNode) {
		// No child types can be created under a profile node here.
		return Collections.emptyList();
	}

	/**
	 * Subclass hooks that create or delete a single node through a context command, with progress
	 * reporting.
	 */
	public abstract IRESTObjectChild createNode(IContextCommand cmd, URI source, IProgressMonitor monitor);

	public abstract IStatus deleteNode(IContextCommand cmd, IProfileNode restObject, IProgressMonitor monitor);
}
