/*
 * Serves as the root tree node for a REST service's profiles. On first request it builds one
 * ProfileNode for each profile reported by each profile manager, and caches them. An adapter on
 * the profiles registry annotation drops that cache whenever the registry's contents change, so
 * the next getChildren rebuilds it. Profile managers are created once, on first use, and are
 * disposed with this node.
 */
package oracle.eclipse.tools.ide.rest.profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import oracle.eclipse.tools.adf.dtrt.util.BaseDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectDecorator;
import oracle.eclipse.tools.common.Annotation;
import oracle.eclipse.tools.common.CommonPackage;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.rest.profile.IRESTProfile;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;

@SuppressWarnings("restriction")
public final class ProfilesNode extends BaseObjectDecorator<Root> implements IRESTObject {
	
	/**
	 * Shared by all instances. It supplies the label, description and icon of the root.
	 */
	private static final BasicDescriptor TYPE_DESCRIPTOR = new BasicDescriptor(Messages.profilesLabel, Messages.profilesDescription, RESTBundleIcon.REST_SERVICE);
	private Annotation profilesRegistry;
	private IRESTServiceContext context;
	private List<IRESTProfileNode> profileObjects;
	private List<? extends IProfileManager> profileManagers;
	private Adapter profilesRegistryAdapter;
	
	public ProfilesNode(IRESTServiceContext context, Root root) {
		super(root);
		this.context = context;
		// The registry may not exist yet, in which case no adapter is attached until getChildren
		// finds one.
		this.profilesRegistry = IDEProfileUtil.getProfilesRegistry(context, false);
		if (this.profilesRegistry != null)
			this.profilesRegistry.eAdapters().add(getProfileRegistryAdapter());
	}
	
	@Override
	protected void doDispose() {
		context = null;
		// Child nodes are disposed before the adapter is detached and the managers are disposed.
		reset();
		if (profilesRegistry != null)
			profilesRegistry.eAdapters().remove(profilesRegistryAdapter);
		profilesRegistry = null;
		profilesRegistryAdapter = null;
		if (profileManagers != null) {
			profileManagers.stream().forEach((p)-> p.dispose());
			profileManagers.clear();
			profileManagers = null;
		}
	}

	private Adapter getProfileRegistryAdapter() {
		// Created only once, so the same instance that was added can later be removed in
		// doDispose.
		if (profilesRegistryAdapter == null) {
			profilesRegistryAdapter = new AdapterImpl() {
				@Override
				public Notifier getTarget() {
					return super.getTarget();
				}

				@Override
				public void notifyChanged(Notification notification) {
					super.notifyChanged(notification);
					// Only changes to the registry's contents invalidate the cached profiles;
					// other features are ignored.
					if (notification.getFeature() == CommonPackage.Literals.ANNOTATION__CONTENTS)
						reset();
				}
			};
			profilesRegistryAdapter.setTarget(profilesRegistry);
		}
		return profilesRegistryAdapter;
	}
	
	protected void reset() {
		// Disposes and drops the cached nodes, so the next getChildren builds fresh ones. The
		// managers are kept.
		if (profileObjects != null) {
			DTRTUtil.dispose(profileObjects);
			profileObjects.clear();
			profileObjects = null;
		}
	}

	public List<? extends IProfileNode> getProfiles() {
		// Returns the same cached list as getChildren.
		return getChildren();
	}

	public IRESTServiceContext getContext() {
		return context;
	}

	@Override
	public IRESTObject getParent() {
		// This is the root, so it has no parent.
		return null;
	}

	@Override
	protected String doGetLabel() {
		return Messages.profilesLabel;
	}
	
	public List<? extends IProfileManager> getCreatableProfiles() {
		// Until getChildren has created the managers this is empty. After that it keeps only
		// managers that are valid and creatable.
		return (profileManagers == null) ? Collections.emptyList() : 
			profileManagers.stream()
				.filter((m)-> m.isValid())
				.filter((m)-> (((AbstractIDEProfileManager)m).isCreatable()))
				.collect(Collectors.toList());
	}

	@Override
	public List<? extends IRESTProfileNode> getChildren() {
		if (profileObjects == null) {
			// A registry made after construction (the first profile of a file) is listened to as well.
			if (profilesRegistry == null && (profilesRegistry = IDEProfileUtil.getProfilesRegistry(context, false)) != null)
				profilesRegistry.eAdapters().add(getProfileRegistryAdapter());
			// Nodes follow the manager order, then each manager's profile order.
			profileObjects = new ArrayList<>();
			getProfileManagers().stream()
				.forEach((manager)-> collectProfiles(manager, profileObjects, manager.getProfiles()));
		}
		return profileObjects;
	}
	
	private List<? extends IProfileManager> getProfileManagers() {
		// Created once from the context and reused across every reset.
		if (profileManagers == null)
			profileManagers = IDEProfileUtil.createProfileManagers(getContext());
		return profileManagers;
	}

	private void collectProfiles(IProfileManager manager, List<IRESTProfileNode> profileObjects, List<? extends IRESTProfile> profiles) {
		 profiles.stream()
			.map((p)-> new ProfileNode(this, manager, p))
			.forEach((dtrtProfile)-> profileObjects.add(dtrtProfile));
	}

	@Override
	public boolean mayHaveRepeatedDescendants() {
		return false;
	}

	@Override
	public String getId() {
		// Used as the prefix of every ProfileNode id beneath this root.
		return "profilesRoot";
	}

	@Override
	protected String getURIPrefix() {
		return "profiles://";
	}

	@Override
	public BaseDescriptor getTypeDescriptor() {
		return TYPE_DESCRIPTOR;
	}

}
