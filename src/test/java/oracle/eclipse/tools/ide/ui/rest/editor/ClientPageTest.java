/*
 * UI tests of the REST service editor's REST Client page. Each test opens the editor on its own
 * model file and drives the page's controls, which ClientUIFixture.get looks up by field name.
 * Where a request is sent, a local HttpServer from the fixture answers it and lets the test record
 * what arrived. A dialog's answers are queued with expect before the action that opens it.
 * tearDown stops any server, closes any editor and then calls checkDialogs.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.all;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.base;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.button;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.expect;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.field;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.get;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.inputs;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.press;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.respond;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.util.MultipleInputDialog;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.ui.rest.util.EnumerationComboViewer;
import oracle.eclipse.tools.rest.api.HTTPMethod;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.RequestInputType;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.util.rest.client.ClientUtil;
import oracle.eclipse.tools.util.rest.client.security.HTTPAuthentication;
import oracle.eclipse.tools.vbundle.rest.object.restapi.PathObject;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RequestObject;

/** The editor's REST Client page: sending requests and showing the response, signing in, and importing the client data. */
public class ClientPageTest {
    /**
     * JSON body with a number, an array and a nested object; two tests use it as the server's
     * response.
     */
    private static final String JSON = "{\"id\":42,\"tags\":[\"a\",\"b\"],\"owner\":{\"name\":\"x\"}}";
    /**
     * Set by open; tearDown skips it when a test never opened the editor.
     */
    private RESTServiceEditor editor;
    /**
     * Only tests that send requests start a server; tearDown handles null.
     */
    private HttpServer server;

    @AfterEach
    public void tearDown() {
	if (server != null) {
	    // A delay of 0 stops the server without waiting for open exchanges.
	    server.stop(0);
	}
	if (editor != null) {
	    ClientUIFixture.close(editor);
	}
	ClientUIFixture.checkDialogs();
    }

    private RESTClientPage open(String fileName) throws Exception {
	editor = ClientUIFixture.openEditor(fileName, RESTClientPage.ID);
	return (RESTClientPage) editor.getEditorPage(RESTClientPage.ID);
    }

    /**
     * Writes the address into the combo's text instead of typing it key by key.
     */
    private static void type(RESTClientPage page, String address) throws Exception {
	((CCombo) get(page, "addressCombo")).setText(address);
    }

    private static <T extends Enum<T>> void select(EnumerationComboViewer<T> viewer, T constant) {
	viewer.setEnumConstant(constant);
	// A selection event is sent by hand so the page's listeners run as they would for a user's
	// choice.
	viewer.getCombo().notifyListeners(SWT.Selection, new Event());
    }

    /** Adds a name and value through the Add action of a header or query parameter list. */
    private static void add(Object nameValuePairControl, String name, String value) throws Exception {
	// Queues the dialog answer before running the Add action that opens the dialog.
	expect(MultipleInputDialog.class, inputs(name, value));
	((DTRTViewer) get(nameValuePairControl, "viewer")).runAction(DTRTViewer.ACTION_ADD);
    }

    private static IAction action(RESTClientPage page, String name) throws Exception {
	return get(page, name);
    }

    /** Sends with the page's Send action and gives the status code the page shows. */
    private static int send(RESTClientPage page) throws Exception {
	action(page, "sendRequestAction").run();
	// The status text begins with the three-digit code, so "201 ..." gives 201.
	return Integer.parseInt(((Text) get(page, "responseStatusText")).getText().substring(0, 3));
    }

    @Test
    public void sendsWhatThePageComposesAndShowsTheResponse() throws Exception {
	List<String> seen = new ArrayList<>();
	server = ClientUIFixture.server(exchange -> {
	    // Records each request as its method, URI, X-Trace header and body, joined by spaces.
	    seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-Trace") + " "
		    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	    respond(exchange, 201, Map.of("Content-Type", "application/json", "X-Answer", "yes"), JSON);
	});
	RESTClientPage page = open("send.xmi");
	type(page, base(server) + "/items/{id}");
	ClientPageTest.<HTTPMethod> select(get(page, "methodComboViewer"), HTTPMethod.POST);
	add(get(page, "requestHeaderControl"), "X-Trace", "t1");
	// A value containing a space; the expected URI shows it encoded as %20.
	add(get(page, "queryParameterControl"), "q", "a b");
	Object inputViewer = get(page, "requestInputViewer");
	ClientPageTest.<RequestInputType> select(get(inputViewer, "inputTypeComboViewer"), RequestInputType.BODY);
	((StyledText) get(get(inputViewer, "bodyInputViewer"), "text")).setText("{\"n\":1}");
	// Sending asks for the {id} path variable through an input dialog, which is answered with 42.
	expect(MultipleInputDialog.class, inputs("42")); // the {id} path variable
	action(page, "sendRequestAction").run();

	// Exactly one request arrived: a POST with the id filled in, the query encoded, and the header
	// and body as entered.
	assertEquals(List.of("POST /items/42?q=a%20b t1 {\"n\":1}"), seen);
	Text status = get(page, "responseStatusText");
	assertTrue(status.getText().startsWith("201"), status.getText());
	// A 201 status is shown in dark green.
	assertEquals(status.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN), status.getForeground());
	assertTrue(List.of(((TableViewer) get(page, "responseHeaderViewer")).getTable().getItems()).stream()
		.anyMatch(item -> item.getText(0).equalsIgnoreCase("X-Answer") && item.getText(1).equals("yes")));
	assertEquals(JSON, ((StyledText) get(page, "responseRawStyledText")).getText());
	List<Tree> trees = all((Composite) get(page, "contentComposite"), Tree.class);
	// The JSON response is rendered as one tree with a single top-level item.
	assertEquals(1, trees.size(), "rendered JSON tree");
	assertEquals(1, trees.get(0).getItemCount());
    }

    @Test
    public void emptyOrInvalidAddressKeepsSendDisabledWithTheMessage() throws Exception {
	RESTClientPage page = open("invalid.xmi");
	IAction send = action(page, "sendRequestAction");
	assertFalse(send.isEnabled());
	type(page, "items/1");
	assertFalse(send.isEnabled());
	// The form shows the same message that ClientUtil.validateAddress gives for "items/1".
	assertEquals(ClientUtil.validateAddress("items/1", null).getMessage(), page.getManagedForm().getForm().getMessage());
	type(page, "http://127.0.0.1:8080/items/1");
	assertTrue(send.isEnabled());
	// A valid address clears the form message.
	assertEquals(null, page.getManagedForm().getForm().getMessage());
	type(page, "");
	// An empty address disables Send again.
	assertFalse(send.isEnabled());
    }

    @Test
    public void redirectShowsItsLinkAndFollowingItChangesTheAddress() throws Exception {
	// Every request gets a 302 pointing to the relative location /new.
	server = ClientUIFixture.server(exchange -> respond(exchange, 302, Map.of("Location", "/new"), ""));
	RESTClientPage page = open("redirect.xmi");
	type(page, base(server) + "/old");
	action(page, "sendRequestAction").run();
	ImageHyperlink redirect = get(page, "redirectHyperlink");
	assertTrue(redirect.isVisible());
	// Follows the link with an Enter key event instead of a click.
	Event enter = new Event();
	enter.character = SWT.CR;
	redirect.notifyListeners(SWT.KeyDown, enter);
	// The relative location is resolved against the server's base address.
	assertEquals(base(server) + "/new", ((CCombo) get(page, "addressCombo")).getText());
	// Undo restores the address from before the redirect was followed.
	editor.getContext().undo(null);
	assertEquals(base(server) + "/old", ((CCombo) get(page, "addressCombo")).getText());
    }


    @Test
    public void copyingAnAPIRequestFillsTheClientPage() throws Exception {
	RESTClientPage page = open("copy.xmi");
	IObject shop = ClientUIFixture.create(editor, editor.getContext().getRoot(), PathObject.TYPED_DESCRIBABLE, "http://127.0.0.1:8080/shop");
	IObject request = ClientUIFixture.create(editor, ClientUIFixture.create(editor, shop, PathObject.TYPED_DESCRIBABLE, "orders"), RequestObject.TYPED_DESCRIBABLE, "listOrders");
	List<? extends IAction> actions = new RESTAPIObjectDetailsPage((RESTAPIPage) editor.getEditorPage(RESTServiceEditor.REST_API_PAGE_ID))
		.getSectionToolBarActions(request);
	// The request's details section offers exactly one toolbar action, the copy to the client
	// page.
	assertEquals(1, actions.size());
	actions.get(0).run();
	assertEquals("http://127.0.0.1:8080/shop/orders", ((CCombo) get(page, "addressCombo")).getText());
	// Running the action also switches the editor to the client page.
	assertEquals(page, editor.getEditorPage());
	editor.getContext().undo(null);
	// Undo empties the address that the copy filled in.
	assertEquals("", ((CCombo) get(page, "addressCombo")).getText());
    }

    @Test
    public void importActionAddsTheRequestAndInferredTypesAndUndoRemovesThem() throws Exception {
	server = ClientUIFixture.server(exchange -> respond(exchange, 200, Map.of("Content-Type", "application/json"), JSON));
	RESTClientPage page = open("import.xmi");
	type(page, base(server) + "/shop/orders");
	action(page, "sendRequestAction").run();
	// Scripts the import wizard: Next, name the request getOrders, Next, then Finish.
	expect(WizardDialog.class, shell -> {
	    press(shell, IDialogConstants.NEXT_LABEL);
	    field(shell, Messages.requestNameLabel).setText("getOrders");
	    press(shell, IDialogConstants.NEXT_LABEL);
	    press(shell, IDialogConstants.FINISH_LABEL);
	});
	// The import action is found in the form's toolbar by its tooltip.
	List.of(page.getManagedForm().getForm().getToolBarManager().getItems()).stream()
		.map(item -> ((ActionContributionItem) item).getAction()).filter(a -> Messages.importClientData.equals(a.getToolTipText())).findFirst()
		.orElseThrow().run();

	IRESTServiceContext context = editor.getContext();
	Root root = (Root) context.findBaseObject(context.getRoot());
	Domain domain = (Domain) context.findBaseObject(context.getDomain());
	Path path = root.getPaths().get(0);
	assertEquals(base(server) + "/shop/orders", path.getValue());
	assertEquals("getOrders", path.getRequests().get(0).getName());
	// The domain gets exactly two types, in this order.
	assertEquals(List.of("orders", "owner"), domain.getTypes().stream().map(t -> t.getName()).toList());
	context.undo(null);
	// A single undo removes the path, its request and all the inferred types.
	assertTrue(root.getPaths().isEmpty() && domain.getTypes().isEmpty());
    }

    private static String basic(String user, String password) {
	// Builds an HTTP Basic header value: "Basic " followed by the Base64 of user:password in
	// UTF-8.
	return "Basic " + Base64.getEncoder().encodeToString((user + ':' + password).getBytes(StandardCharsets.UTF_8));
    }

    /** Chooses the kind in the authentication wizard, fills the labelled fields and finishes. */
    private static void signIn(RESTClientPage page, int kind, String... labelsAndValues) throws Exception {
	expect(WizardDialog.class, shell -> {
	    // The first combo in the wizard holds the authentication kinds; the kind argument is its
	    // index.
	    Combo kinds = all(shell, Combo.class).get(0);
	    kinds.select(kind);
	    kinds.notifyListeners(SWT.Selection, new Event());
	    // Finish stays disabled until the fields are filled.
	    assertFalse(button(shell, IDialogConstants.FINISH_LABEL).isEnabled(), "refused while empty");
	    // The arguments come as label and value pairs, and each label finds its field.
	    for (int i = 0; i < labelsAndValues.length; i += 2) {
		field(shell, labelsAndValues[i]).setText(labelsAndValues[i + 1]);
	    }
	    press(shell, IDialogConstants.FINISH_LABEL);
	});
	action(page, "authenticationAction").run();
    }

    @Test
    public void signInThroughTheWizardReachesTheResourceShowsTheStateAndUndoes() throws Exception {
	server = ClientUIFixture.server(exchange -> {
	    // The /token path acts as the token endpoint. It returns a token only for a password grant
	    // with the expected user and password, and 400 otherwise.
	    if (exchange.getRequestURI().getPath().equals("/token")) {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		boolean granted = form.contains("grant_type=password") && form.contains("username=alice") && form.contains("password=secret");
		respond(exchange, granted ? 200 : 400, Map.of("Content-Type", "application/json"),
			granted ? "{\"access_token\":\"tok\",\"expires_in\":60}" : "{\"error\":\"invalid_grant\"}");
		return;
	    }
	    String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
	    // Every other path returns 200 for the granted bearer token or the matching Basic header,
	    // and 401 otherwise. A missing header becomes the string "null".
	    respond(exchange, authorization.equals("Bearer tok") || authorization.equals(basic("alice", "secret")) ? 200 : 401, Map.of(), "");
	});
	RESTClientPage page = open("signin.xmi");
	type(page, base(server) + "/data");
	IAction authentication = action(page, "authenticationAction");
	String anonymous = authentication.getToolTipText();
	// Before any sign-in, the resource is refused.
	assertEquals(401, send(page));
	// Kind index 1 takes the user, the password and the password repeated.
	signIn(page, 1, Messages.AuthenticationWizard_7, "alice", Messages.AuthenticationWizard_8, "secret", Messages.AuthenticationWizard_9, "secret");
	String basic = authentication.getToolTipText();
	assertEquals(200, send(page), "HTTP Basic");
	// Kind index 3 fills seven fields, including the local token address and the same user and
	// password.
	signIn(page, 3, Messages.AuthenticationWizard_11, "app", Messages.AuthenticationWizard_12, "s3cret", Messages.AuthenticationWizard_37, "s3cret",
		Messages.AuthenticationWizard_15, base(server) + "/token", Messages.AuthenticationWizard_7, "alice", Messages.AuthenticationWizard_8,
		"secret", Messages.AuthenticationWizard_9, "secret");
	assertEquals(200, send(page), "OAuth2 password");
	// Each sign-in changes the action's tooltip, which the undo checks below rely on.
	assertNotEquals(anonymous, basic);
	assertNotEquals(basic, authentication.getToolTipText());

	// One undo brings back the Basic sign-in, seen in both the page field and the tooltip.
	editor.getContext().undo(null);
	assertInstanceOf(HTTPAuthentication.class, get(page, "authenticationInformation"));
	assertEquals(basic, authentication.getToolTipText());
	// A second undo returns to no sign-in, and the resource is refused again.
	editor.getContext().undo(null);
	assertEquals(anonymous, authentication.getToolTipText());
	assertEquals(401, send(page));
    }

}
