/*
 * Drives the REST Client page end to end. The test starts an extra bundle named by a system
 * property, runs a local server that records each request's path and Authorization header, and
 * writes connection definitions into an assembly project that references the editor's view
 * project. It then checks the address proposals, the credentials sent after the sign-in dialog,
 * and that editing the connection through the page's wizard moves later requests and asks for
 * sign-in again.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.base;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.expect;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.field;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.get;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.press;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.respond;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;

import com.sun.net.httpserver.HttpServer;

import oracle.eclipse.tools.adf.dtrt.util.DTRTApplicationProjectType;

/** The editor's REST Client page with the stand-ins' connections of an application: connection addresses, their sign-in and the connection wizard. */
public class ConnectionUITest {
    private RESTServiceEditor editor;
    private HttpServer server;
    private IProject assembly;

    @AfterEach
    public void tearDown() throws Exception {
	// Each resource is released only if the test got far enough to create it.
	if (server != null) {
	    server.stop(0);
	}
	if (editor != null) {
	    ClientUIFixture.close(editor);
	}
	// Runs after the editor is closed, so the dialog queue is empty for the next test.
	ClientUIFixture.checkDialogs();
	// The assembly project is deleted because its connections file belongs only to this test.
	if (assembly != null) {
	    assembly.delete(true, null);
	}
    }

    /** Answers the connection's sign-in dialog with the user and password. */
    private static Consumer<Shell> signIn(String user, String password) {
	return shell -> {
	    // Fields are found by their label text; the confirmation gets the same password as the
	    // password field.
	    field(shell, "User name:").setText(user);
	    field(shell, "Password:").setText(password);
	    field(shell, "Confirm password:").setText(password);
	    press(shell, IDialogConstants.OK_LABEL);
	};
    }

    @Test
    public void connectionAddressesAreProposedAndSentToTheConnectionURLWithItsSignIn() throws Exception {
	// The bundle is installed from the jar path in the rest.ide.stubs.jar system property and
	// started before the editor opens.
	FrameworkUtil.getBundle(RESTServiceEditor.class).getBundleContext().installBundle("reference:file:" + System.getProperty("rest.ide.stubs.jar")).start();
	// A copy-on-write list because the handler adds from the server's thread while the test reads
	// on the UI thread.
	List<String> seen = new CopyOnWriteArrayList<>();
	server = ClientUIFixture.server(exchange -> {
	    // Each entry is "URI header"; a missing header is recorded as "null".
	    seen.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
	    respond(exchange, 200, Map.of(), "ok");
	});
	editor = ClientUIFixture.openEditor("connection.xmi", RESTClientPage.ID);
	RESTClientPage page = (RESTClientPage) editor.getEditorPage(RESTClientPage.ID);
	// the assembly project of the editor's view project, with its connections as the host keeps them
	assembly = ResourcesPlugin.getWorkspace().getRoot().getProject("client.assembly");
	IProjectDescription description = assembly.getWorkspace().newProjectDescription(assembly.getName());
	description.setNatureIds(new String[] { DTRTApplicationProjectType.MOBILE_APPLICATION_NATURE });
	// The assembly references the project that holds connection.xmi.
	description.setReferencedProjects(new IProject[] { editor.getContext().getFile().getProject() });
	assembly.create(description, null);
	assembly.open(null);
	String connections = "Items.url=" + base(server) + "/api\nItems.login=basic\nItems.includeBasicAuthHeader=true\nPlain.url=" + base(server) + "\n";
	assembly.getFile("connections.properties").create(new ByteArrayInputStream(connections.getBytes(StandardCharsets.UTF_8)), true, null);

	// Private field names are read by reflection, so renaming them in RESTClientPage breaks the
	// test at run time, not at compile time.
	CCombo address = get(page, "addressCombo");
	address.setText("conn");
	ContentProposalAdapter adapter = get(get(page, "addressComboAutoCompleteField"), "adapter");
	// Position 4 is the end of "conn"; both connections must be proposed, Items before Plain.
	assertEquals(List.of("connection://Items", "connection://Plain"), Stream.of(adapter.getContentProposalProvider().getProposals("conn", 4))
		.map(IContentProposal::getContent).toList());

	address.setText("connection://Items/items");
	IAction send = get(page, "sendRequestAction");
	// The expectation is queued before the action runs, so the sign-in dialog is answered as soon
	// as it shows.
	expect(ConnectionAuthenticationDialog.class, signIn("ann", "secret"));
	send.run();
	// The header is "Basic " followed by the Base64 of "user:password" in UTF-8.
	String basic = "Basic " + Base64.getEncoder().encodeToString("ann:secret".getBytes(StandardCharsets.UTF_8));
	// Exactly one request: the address path "/items" is appended to the connection's "/api".
	assertEquals(List.of("/api/items " + basic), seen);

	// the connection wizard of the page moves the connection; its sign-in is asked again
	expect(TitleAreaDialog.class, shell -> {
	    assertEquals("URL Connection", shell.getText());
	    field(shell, "URL:").setText(base(server) + "/v2");
	    press(shell, IDialogConstants.OK_LABEL);
	});
	// The hyperlink is activated by a KeyDown event carrying Enter, with no mouse click.
	Event enter = new Event();
	enter.character = SWT.CR;
	((Control) get(page, "manageConnectionHyperlink")).notifyListeners(SWT.KeyDown, enter);
	// Editing the connection leaves the address text unchanged.
	assertEquals("connection://Items/items", address.getText());
	expect(ConnectionAuthenticationDialog.class, signIn("bob", "pw"));
	send.run();
	// The first entry is kept and the second goes to the new /v2 base with bob's credentials, so
	// exactly two requests were made.
	assertEquals(List.of("/api/items " + basic, "/v2/items Basic " + Base64.getEncoder().encodeToString("bob:pw".getBytes(StandardCharsets.UTF_8))), seen);
    }
}
