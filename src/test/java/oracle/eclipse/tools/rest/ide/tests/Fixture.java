/*
 * Builds the shared test state: workspace projects, REST service contexts, EMF objects and a local
 * HTTP server. Contexts are always made in the view project, which project creates with the mobile
 * application and view natures. A test usually calls newContext or open, changes the model with
 * create or execute, and reads the result back through root and domain. The server helpers work
 * together: server starts one, base gives its URL, and respond writes a single reply from inside a
 * handler.
 */
package oracle.eclipse.tools.rest.ide.tests;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.context.command.ICreateObjectCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.DTRTApplicationProjectType;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.common.CommonFactory;
import oracle.eclipse.tools.common.NameValuePair;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.rest.api.APIFactory;
import oracle.eclipse.tools.rest.api.HTTPMethod;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.type.Domain;

/** Shared setup: workspace projects, REST service contexts as the New wizard makes them, a local HTTP server. */
final class Fixture {
    private Fixture() {
    }

    /** An open project whose description has the natures (created with them, as an imported project is). */
    static IProject project(String name, String... natures) throws Exception {
	IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	// An existing project keeps its natures; the ones passed here are applied only when the
	// project is first created.
	if (!project.exists()) {
	    IProjectDescription description = project.getWorkspace().newProjectDescription(name);
	    description.setNatureIds(natures);
	    project.create(description, null);
	}
	// Opening runs in both branches, so a project left closed by an earlier test is reopened.
	project.open(null);
	return project;
    }

    static IProject viewProject() throws Exception {
	return project("app.view", DTRTApplicationProjectType.MOBILE_APPLICATION_NATURE,
		DTRTApplicationProjectType.VIEW_PROJECT_NATURE);
    }

    /** A new REST service file saved through its context, as NewRESTServiceWizard.performFinish does. */
    static IRESTServiceContext newContext(String fileName) throws Exception {
	IFile file = viewProject().getFile(fileName);
	IRESTServiceContext context = (IRESTServiceContext) DTRTUtil.createContext(file, IRESTServiceContext.class);
	// The context is initialized empty, then bound to the file, then saved, so the returned
	// context is tied to a file that has been written.
	context.initialize(null);
	context.setFile(file);
	context.save(null);
	return context;
    }

    static IRESTServiceContext open(IFile file) throws Exception {
	// Unlike newContext, this passes the file to initialize, so the context starts from that
	// file's stored model.
	return ((IRESTServiceContext) DTRTUtil.createContext(file, IRESTServiceContext.class)).initialize(file, null);
    }

    static void execute(IRESTServiceContext context, ICommand command) throws Exception {
	// The command is handed to the context and then run by execute; the context's undo later
	// reverses it, which the import tests rely on.
	context.setExecuteCommand(command);
	context.execute(null);
    }

    /** Creates a child as the outline's New action does. */
    static IRESTObject create(IRESTServiceContext context, IObject parent, ITypedDescribable type, String id) throws Exception {
	ICreateObjectCommand command = context.createCommand(ICreateObjectCommand.class);
	command.setParent(parent).setType(type).setId(id);
	execute(context, command);
	// The created object is read from the command only after execute has run it.
	return (IRESTObject) command.getCreatedObject();
    }

    static Root root(IRESTServiceContext context) {
	// findBaseObject maps the context's root and domain handles to the EMF model objects that
	// tests inspect and compare.
	return (Root) context.findBaseObject(context.getRoot());
    }

    static Domain domain(IRESTServiceContext context) {
	return (Domain) context.findBaseObject(context.getDomain());
    }

    static <T extends NameValuePair> T pair(T pair, String name, String value) {
	pair.setName(name);
	pair.setValue(value);
	return pair;
    }

    static Request request(HTTPMethod method, String... headerNamesAndValues) {
	Request request = APIFactory.eINSTANCE.createRequest();
	request.setMethod(method);
	// Arguments are read as name, value pairs, so ("Accept", "application/json") adds one header;
	// with an odd count the last name reads past the end of the array.
	for (int i = 0; i < headerNamesAndValues.length; i += 2) {
	    request.getHeaders().add(pair(CommonFactory.eINSTANCE.createNameValuePair(), headerNamesAndValues[i], headerNamesAndValues[i + 1]));
	}
	return request;
    }

    static List<String> names(List<? extends oracle.eclipse.tools.common.NamedObject> objects) {
	return objects.stream().map(o -> o.getName()).toList();
    }

    static <T extends org.eclipse.emf.ecore.EObject> T named(org.eclipse.emf.ecore.EClass eClass, String name) {
	@SuppressWarnings("unchecked")
	T object = (T) EcoreUtil.create(eClass);
	// The name is set through the feature called name, so eClass must declare one; this lets one
	// helper build SimpleType, ComplexType and Attribute objects.
	object.eSet(eClass.getEStructuralFeature("name"), name);
	return object;
    }

    /** A started HTTP server on 127.0.0.1 with a free port. */
    static HttpServer server(HttpHandler handler) throws IOException {
	// Port 0 lets the system pick a free port, and base reads that port back; backlog 0 asks for
	// the default queue. The caller must stop the server.
	HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	server.createContext("/", handler);
	server.start();
	return server;
    }

    static String base(HttpServer server) {
	return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static void respond(HttpExchange exchange, int status, Map<String, String> headers, String body) throws IOException {
	byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
	// Headers have to be added before sendResponseHeaders, which fixes them.
	headers.forEach(exchange.getResponseHeaders()::add);
	// A length of -1 tells HttpExchange that there is no body, so an empty string sends none,
	// while "ok" sends a length of 2.
	exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
	exchange.getResponseBody().write(bytes);
	// Closing the exchange ends this reply, so one call answers exactly one request.
	exchange.close();
    }
}
