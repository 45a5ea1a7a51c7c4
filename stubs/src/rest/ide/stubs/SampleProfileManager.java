// Stands in for a profile manager another tool of the host contributes (extension point profileManagers):
// an "endpoints" profile whose nodes are the API's requests, each sent to a required base URL.
package rest.ide.stubs;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.command.IContextCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.object.IStructuredTypeChild;
import oracle.eclipse.tools.adf.dtrt.ui.context.IUIObjectEditor;
import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectDecorator;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectProperty;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.ui.ObjectPropertiesEditor;
import oracle.eclipse.tools.common.Annotation;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;
import oracle.eclipse.tools.ide.rest.profile.AbstractIDEProfileManager;
import oracle.eclipse.tools.ide.rest.profile.IDEProfileUtil;
import oracle.eclipse.tools.ide.rest.profile.IProfileNode;
import oracle.eclipse.tools.ide.rest.profile.IProfileObjectProperty;
import oracle.eclipse.tools.ide.rest.profile.ProfileNode;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.profile.Profile;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.rest.profile.AbstractProfileObject;
import oracle.eclipse.tools.rest.profile.IAnnotationProperty;
import oracle.eclipse.tools.rest.profile.IRESTProfile;
import oracle.eclipse.tools.rest.profile.IStandaloneProfileManager;
import oracle.eclipse.tools.rest.profile.ProfileChildObject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Profiles are kept by {@link SampleStandaloneProfileManager}; an endpoint keeps its base URL in the
 * profile's annotation on its request. Generate writes "serviceName-profileName.txt" next to the service file.
 */
public class SampleProfileManager extends AbstractIDEProfileManager {
	static final String PLUGIN_ID = "rest.ide.stubs";
	static final BaseURLProperty BASE_URL = new BaseURLProperty();
	private static final BasicDescriptor ENDPOINT_TYPE = new BasicDescriptor("Endpoint",
			"An API request and the base URL it is sent to", RESTBundleIcon.REQUEST);

	@Override
	protected IStandaloneProfileManager getStandaloneProfileManager() {
		return new SampleStandaloneProfileManager(getSource().toString(),
			IDEProfileUtil.getProfilesRegistry(getContext(), true).getSource());
	}

	@Override
	public boolean isValid() {
		return getSource() != null && getContext() != null && !getContext().isDisposed();
	}

	@Override
	public boolean canCreateProfile() {
		return isCreatable() && (isMultiInstance() || getProfiles().isEmpty());
	}

	@Override
	public List<? extends IRESTObjectChild> createProfileRootNodes(ProfileNode profileNode) {
		String source = ((Profile) ((AbstractProfileObject) profileNode.getDecoratedObject()).getEObject()).getSource();
		Root root = (Root) getContext().findBaseObject(getContext().getRoot());
		return SampleArtifactGenerator.requests(root).stream()
				.map(request -> createNode(profileNode, new ProfileChildObject(request, source))).collect(Collectors.toList());
	}

	@Override
	public IRESTObjectChild createNode(IRESTObject parentNode, ProfileChildObject eNodeProfile) {
		return new EndpointNode((ProfileNode) parentNode, eNodeProfile);
	}

	/**
	 * Endpoints follow the API's requests: none is created apart from a request.
	 */
	@Override
	public IRESTObjectChild createNode(IContextCommand cmd, URI source, IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Clears the endpoint's settings (its annotation); the endpoint itself goes with its request.
	 */
	@Override
	public IStatus deleteNode(IContextCommand cmd, IProfileNode node, IProgressMonitor monitor) {
		if (!(node instanceof EndpointNode)) {
			return DTRTUtil.createErrorStatus("Only endpoints can be cleared");
		}
		ProfileChildObject object = ((EndpointNode) node).getDecoratedObject();
		object.getProfileObjectModelHandler().handleRemoveProfileAnnotation(object);
		return Status.OK_STATUS;
	}

	@Override
	public IUIObjectEditor getProfileObjectEditor(IProfileNode node) {
		return new ObjectPropertiesEditor(getContext(), node, false);
	}

	/**
	 * An endpoint is checked by its base URL, a profile by its endpoints.
	 */
	@Override
	public IStatus validate(IProfileNode node, IProgressMonitor monitor) {
		if (node instanceof EndpointNode) {
			return BASE_URL.validate(getContext(), node, BASE_URL.getValue(getContext(), node));
		}
		MultiStatus status = new MultiStatus(PLUGIN_ID, 0, "Endpoints of " + node.getDescriptor().getLabel(), null);
		node.getChildren().forEach(child -> status.add(validate((IProfileNode) child, monitor)));
		return status;
	}

	@Override
	public boolean canGenerate(IProfileNode profile) {
		return profile instanceof ProfileNode && getContext().getFile() != null && validate(profile, null).isOK();
	}

	@Override
	public IStatus generate(IProfileNode profile, IProgressMonitor monitor) {
		IRESTProfile restProfile = ((ProfileNode) profile).getDecoratedObject();
		IFile serviceFile = getContext().getFile();
		String fileName = serviceFile.getFullPath().removeFileExtension().lastSegment() + '-' + restProfile.getName() + ".txt";
		IStatus status = ResourcesPlugin.getWorkspace().validateName(fileName, IResource.FILE);
		if (!status.isOK()) {
			return status;
		}
		StringBuilder text = new StringBuilder("Profile ").append(restProfile.getName()).append(" (").append(getName()).append(")\n");
		if (!DTRTUtil.isEmpty(restProfile.getDescription())) {
			text.append(restProfile.getDescription()).append('\n');
		}
		text.append("Service: ").append(serviceFile.getFullPath()).append("\n\nEndpoints:\n");
		for (IRESTObjectChild child : profile.getChildren()) {
			EndpointNode endpoint = (EndpointNode) child;
			String base = (String) BASE_URL.getValue(getContext(), endpoint);
			text.append("  ").append(endpoint.getRequest().getMethod()).append(' ')
					.append(base.endsWith("/") ? base.substring(0, base.length() - 1) : base)
					.append(SampleArtifactGenerator.fullPath(endpoint.getRequest())).append('\n');
		}
		IFile file = serviceFile.getParent().getFile(new org.eclipse.core.runtime.Path(fileName));
		ByteArrayInputStream contents = new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
		try {
			if (file.exists()) {
				file.setContents(contents, true, true, monitor);
			} else {
				file.create(contents, true, monitor);
			}
		} catch (CoreException e) {
			return e.getStatus();
		}
		return new Status(IStatus.OK, PLUGIN_ID, "Wrote " + file.getFullPath());
	}

	/**
	 * A request of the API seen through one profile.
	 */
	static final class EndpointNode extends BaseObjectDecorator<ProfileChildObject> implements IProfileNode {
		private final ProfileNode profile;

		EndpointNode(ProfileNode profile, ProfileChildObject object) {
			super(object);
			this.profile = profile;
		}

		Request getRequest() {
			return (Request) getDecoratedObject().getEObject();
		}

		@Override
		public IRESTServiceContext getContext() {
			return profile.getContext();
		}

		@Override
		public IProfileNode getProfile() {
			return profile;
		}

		@Override
		public AbstractIDEProfileManager getManager() {
			return profile.getManager();
		}

		@Override
		public IRESTObject getParent() {
			return profile;
		}

		@Override
		public List<? extends IRESTObjectChild> getChildren() {
			return List.of();
		}

		@Override
		public String getId() {
			return profile.getId() + '.' + getLabel();
		}

		@Override
		public IStructuredTypeChild.StructuredTypeChildKind getKind() {
			return IStructuredTypeChild.StructuredTypeChildKind.INTRINSIC;
		}

		@Override
		public BasicDescriptor getTypeDescriptor() {
			return ENDPOINT_TYPE;
		}

		@Override
		public List<? extends IObjectProperty> getObjectProperties() {
			return List.of(BASE_URL);
		}

		@Override
		protected String doGetLabel() {
			return getRequest().getMethod() + " " + SampleArtifactGenerator.fullPath(getRequest());
		}
	}

	/**
	 * The base URL of an endpoint: required, absolute; kept under "baseURL" in the profile's annotation.
	 */
	static final class BaseURLProperty extends BaseObjectProperty<EndpointNode>
			implements IProfileObjectProperty, IAnnotationProperty<ProfileChildObject, String> {
		BaseURLProperty() {
			super("Base URL");
		}

		@Override
		public Class<?> getType() {
			return String.class;
		}

		@Override
		public Class<EndpointNode> getObjectType() {
			return EndpointNode.class;
		}

		@Override
		public boolean isRequired(IOEPEContext context, IObject object) {
			return true;
		}

		@Override
		public String getKey() {
			return "baseURL";
		}

		@Override
		public boolean needsAnnotationPropertyEntry(ProfileChildObject object, String value) {
			return !DTRTUtil.isEmpty(value);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <O, V> IAnnotationProperty<O, V> getProfileObjectAnnotationProperty() {
			return (IAnnotationProperty<O, V>) (IAnnotationProperty<?, ?>) this;
		}

		@Override
		protected Object doGetValue(IOEPEContext context, EndpointNode node) {
			Annotation annotation = node.getDecoratedObject().getProfileAnotation();
			return annotation != null ? annotation.getDetails().get(getKey()) : null;
		}

		@Override
		protected void doSetValue(IContextCommand command, EndpointNode node, Object value) {
			Annotation annotation = node.getDecoratedObject().getProfileAnotation();
			if (annotation != null) {
				annotation.getDetails().put(getKey(), (String) value);
			}
		}

		@Override
		protected void validateValue(MultiStatus multiStatus, IOEPEContext context, IObject object, Object value) {
			if (!URI.create((String) value).isAbsolute()) {
				multiStatus.add(DTRTUtil.createErrorStatus("The base URL must be absolute, e.g. http://localhost:8080/api"));
			}
		}
	}
}
