// Stands in for an artifact generator another tool of the host contributes (extension point artifactGenerators):
// its wizard writes a plain text file listing the service's API requests and the domain's types.
package rest.ide.stubs;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.common.ui.wizards.ContainerContentProvider;
import oracle.eclipse.tools.common.ui.wizards.NewFileWizardPage;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.ide.ui.rest.artifactgenerator.UIArtifactGeneratorImpl;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.ComplexType;
import oracle.eclipse.tools.type.Type;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;

/**
 * Writes "METHOD /full/path" per request and each type with its attributes into a workspace file.
 */
public class SampleArtifactGenerator extends UIArtifactGeneratorImpl {
	private static final IDescriptor DESCRIPTOR = new BasicDescriptor("API listing (text)",
			"Writes a text file listing the API requests and the data types", RESTBundleIcon.ACTION_ARTIFACT_GENERATION);

	@Override
	public IDescriptor getDescriptor() {
		return DESCRIPTOR;
	}

	@Override
	public IDescriptor getTypeDescriptor() {
		return DESCRIPTOR;
	}

	@Override
	protected IWizard createArtifactGeneratorWizard(IRESTServiceContext context, Root root, Collection<? extends Type> types) {
		IFile serviceFile = context.getFile();
		String base = serviceFile != null ? serviceFile.getFullPath().removeFileExtension().lastSegment() : root.getName();
		NewFileWizardPage page = new NewFileWizardPage("listing", null) {
			@Override
			protected boolean validateFile(IFile file) {
				return true;
			}

			@Override
			protected String getDefaultFileName() {
				return base + "-api";
			}

			@Override
			protected String getDefaultFileExtension() {
				return "txt";
			}

			@Override
			protected ITreeContentProvider createContainerContentProvider() {
				return new ContainerContentProvider();
			}
		};
		page.setTitle(DESCRIPTOR.getLabel());
		page.setDescription("Choose the folder and name of the listing file.");
		if (serviceFile != null) {
			page.setContainerFullPath(serviceFile.getParent().getFullPath());
		}
		Wizard wizard = new Wizard() {
			@Override
			public boolean performFinish() {
				try {
					page.getFile().create(new ByteArrayInputStream(listing(root, types).getBytes(StandardCharsets.UTF_8)), true, null);
					return true;
				} catch (Exception e) {
					page.setErrorMessage(e.getLocalizedMessage());
					return false;
				}
			}
		};
		wizard.setWindowTitle(DESCRIPTOR.getLabel());
		wizard.addPage(page);
		return wizard;
	}

	/**
	 * @return the text of the listing
	 */
	static String listing(Root root, Collection<? extends Type> types) {
		StringBuilder text = new StringBuilder("REST service ").append(root.getName()).append("\n\nRequests:\n");
		for (Request request : requests(root)) {
			text.append("  ").append(request.getMethod()).append(' ').append(fullPath(request)).append('\n');
		}
		text.append("\nTypes:\n");
		for (Type type : types) {
			text.append("  ").append(type.getName()).append(type instanceof ComplexType ? "\n" : " (simple)\n");
			if (type instanceof ComplexType) {
				for (Attribute attribute : ((ComplexType) type).getAttributes()) {
					Type attributeType = attribute.getType();
					text.append("    ").append(attribute.getName()).append(" : ")
							.append(attributeType != null ? attributeType.getName() : "?")
							.append(attribute.isMultiple() ? "[]\n" : "\n");
				}
			}
		}
		return text.toString();
	}

	/**
	 * @return the requests of the API, in the order of the tree
	 */
	static List<Request> requests(Root root) {
		List<Request> requests = new ArrayList<>();
		root.eAllContents().forEachRemaining(o -> {
			if (o instanceof Request) {
				requests.add((Request) o);
			}
		});
		return requests;
	}

	/**
	 * @return the values of the request's paths joined by '/', starting with '/'
	 */
	static String fullPath(Request request) {
		String full = "";
		for (EObject o = request.eContainer(); o instanceof Path; o = o.eContainer()) {
			String value = ((Path) o).getValue() != null ? ((Path) o).getValue() : "";
			full = full.isEmpty() || full.startsWith("/") || value.endsWith("/") ? value + full : value + '/' + full;
		}
		return full.startsWith("/") ? full : '/' + full;
	}
}
