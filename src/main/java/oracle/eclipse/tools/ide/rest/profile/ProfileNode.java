/*
 * Wraps one REST profile as a tree node beneath a ProfilesNode and exposes the profile's name and
 * description as editable properties. The name must be set, and it must differ from the names of
 * the other profiles under the same parent. The node's id and type descriptor are fixed when it is
 * built. Child nodes are obtained from the owning manager on first request and disposed with the
 * node. Generation is handed to that same manager.
 */
package oracle.eclipse.tools.ide.rest.profile;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.command.IContextCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.object.IStructuredTypeChild;
import oracle.eclipse.tools.adf.dtrt.util.BaseDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectDecorator;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectProperty;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;
import oracle.eclipse.tools.rest.profile.IRESTProfile;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

public final class ProfileNode extends BaseObjectDecorator<IRESTProfile> implements IRESTProfileNode {

	/**
	 * Reads and writes the profile name. A null node, or a node with no decorated profile, reads
	 * as null and ignores writes.
	 */
	public static final IObjectProperty PROPERTY_NAME = new BaseObjectProperty<ProfileNode>(Messages.profileName) {

		@Override
		public Class<?> getType() {
			return String.class;
		}

		@Override
		public String getLabelforWidget() {
			return Messages.nameLabel;
		}

		@Override
		public Class<ProfileNode> getObjectType() {
			return ProfileNode.class;
		}

		@Override
		protected Object doGetValue(IOEPEContext context, ProfileNode object) {
			return (object != null) && (object.getDecoratedObject() != null) ? object.getDecoratedObject().getName() : null;
		}

		@Override
		protected void doSetValue(IContextCommand command, ProfileNode object, Object value) throws Exception {
			if ((object != null) && (object.getDecoratedObject() != null))
				object.getDecoratedObject().setName((String) value);
		}
		
		@Override
		public boolean isRequired(IOEPEContext context, IObject object) {
			return true;
		}
		
		@Override
		protected void validateValue(MultiStatus multiStatus,
				IOEPEContext context, IObject object, Object value)
				throws Exception {
			// Objects that are not a ProfileNode are not checked. The parent is always a
			// ProfilesNode because the constructor only accepts one.
			if ((object instanceof ProfileNode)) {
				ProfilesNode root = (ProfilesNode) ((ProfileNode) object).getParent();
				String name = (String) value;
				// Skips this node by identity and compares the other siblings' names with a
				// case-sensitive equals. For example, with siblings "a" and "b", renaming a third
				// node to "a" matches the first one and adds an error. A null name never matches,
				// so it counts as unique.
				boolean unique = root.getChildren().stream()
						.filter((o)-> (o != object))
						.map((o)-> ((ProfileNode) o).getDecoratedObject())
						.filter((n)-> (n.getName().equals(name)))
						.findFirst().orElse(null) == null;
				if (!unique) 
					multiStatus.add(DTRTUtil.createErrorStatus(NLS.bind(Messages.nonUniqueName, name)));
			}
		}
	};

	/**
	 * Reads and writes the profile description. It is edited in a multi-line widget and, unlike
	 * the name, has no validation.
	 */
	public static final IObjectProperty PROPERTY_DESCRIPTION = new BaseObjectProperty<ProfileNode>(Messages.profileDescription) {

		@Override
		public Class<?> getType() {
			return String.class;
		}

		@Override
		public String getLabelforWidget() {
			return Messages.descriptionLabel;
		}

		@Override
		public Class<ProfileNode> getObjectType() {
			return ProfileNode.class;
		}

		@Override
		protected Object doGetValue(IOEPEContext context, ProfileNode object) {
			return (object != null) ? object.getDecoratedObject().getDescription() : null;
		}

		@Override
		public boolean isMultilineWidget() {
			return true;
		}

		@Override
		protected void doSetValue(IContextCommand command, ProfileNode object, Object value) throws Exception {
			if ((object != null) && (object.getDecoratedObject() != null))
				object.getDecoratedObject().setDescription((String) value);
		}
	};

	/**
	 * Fixed and unmodifiable, with name before description. All nodes share this list.
	 */
	public static final List<? extends IObjectProperty> OBJECT_PROPERTIES = Collections.unmodifiableList(Arrays.asList(new IObjectProperty[] {
			PROPERTY_NAME,
			PROPERTY_DESCRIPTION
	}));
	
	private String id;
	private ProfilesNode parent;
	private IProfileManager manager;
	private BasicDescriptor typeDescriptor;
	private List<? extends IRESTObjectChild> children;

	public ProfileNode(ProfilesNode parent, IProfileManager manager, IRESTProfile profile) {
		super(profile);
		this.parent = parent;
		this.manager = manager;
		// Computed once, from the parent id and the profile name at construction time. For a
		// parent "profilesRoot" and a profile "p1" this gives "profilesRoot.p1". Renaming the
		// profile later does not change the id.
		this.id = this.getParent().getId() + '.' + profile.getName();
		// Built from the manager's name, description and image, so every node created by one
		// manager has the same type label and icon.
		this.typeDescriptor = new BasicDescriptor(manager.getName(), manager.getDescription(), manager.getImageData());
	}

	@Override
	protected void doDispose() {
		// Children exist only if getChildren was called, so there may be nothing to dispose.
		if (children != null) {
			DTRTUtil.dispose(children);
			children = null;
		}
		this.parent = null;
		this.manager = null;
		this.typeDescriptor = null;
	}

	@Override
	public IRESTServiceContext getContext() {
		return getManager().getContext();
	}

	@Override
	public IRESTObject getParent() {
		return parent;
	}
	
	@Override
	public List<? extends IObjectProperty> getObjectProperties() {
		return OBJECT_PROPERTIES;
	}

	/**
	 * The manager is held as IProfileManager, but callers here need the IDE-specific operations,
	 * so it is cast.
	 */
	@Override
	public AbstractIDEProfileManager getManager() {
		return (AbstractIDEProfileManager) manager;
	}
	
	@Override
	public List<? extends IRESTObjectChild> getChildren() {
		// Built lazily by the manager and cached until the node is disposed.
		if (children == null) 
			children = getManager().createProfileRootNodes(this);
		return children;
	}

	@Override
	public boolean mayHaveRepeatedDescendants() {
		return false;
	}

	@Override
	protected String doGetLabel() {
		return getDecoratedObject().getName();
	}

	@Override
	protected String getToolTipText() {
		return getDecoratedObject().getDescription();
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public IStructuredTypeChild.StructuredTypeChildKind getKind() {
		return IStructuredTypeChild.StructuredTypeChildKind.CONTAINER;
	}

	@Override
	public BaseDescriptor getTypeDescriptor() {
		return typeDescriptor;
	}

	@Override
	public IProfileNode getProfile() {
		// Descendants that ask for their profile reach this node.
		return this;
	}

	@Override
	public IStatus generate() {
		// Runs with a NullProgressMonitor, so it reports no progress and cannot be cancelled.
		return getManager().generate(this, new NullProgressMonitor());
	}

}
