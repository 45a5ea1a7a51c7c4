/*
 * Exercises the REST client end to end against local HTTP servers built by the test fixture. The
 * send helper builds a client object, checks that its variable list matches the given values in
 * count, pairs them in order, substitutes them and sends, optionally signed in; the header helper
 * reads a response header ignoring case. The tests check what reaches the server for GET and POST,
 * address validation, and that a redirect is returned rather than followed. They also cover
 * sign-in through HTTP basic and three OAuth2 grants against a server that issues tokens and
 * echoes the accepted Authorization header, and the refusal of wrong or missing credentials. Each
 * server is stopped in finally.
 */
package oracle.eclipse.tools.rest.ide.tests;

import static oracle.eclipse.tools.rest.ide.tests.Fixture.base;
import static oracle.eclipse.tools.rest.ide.tests.Fixture.respond;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import oracle.eclipse.tools.rest.api.APIFactory;
import oracle.eclipse.tools.rest.api.BodyInput;
import oracle.eclipse.tools.rest.api.HTTPMethod;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.client.ClientObject;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.util.Pair;
import oracle.eclipse.tools.type.Instance;
import oracle.eclipse.tools.util.rest.client.ClientUtil;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandlerFactoryImpl;
import oracle.eclipse.tools.util.rest.client.security.AuthenticationInformation;
import oracle.eclipse.tools.util.rest.client.security.HTTPAuthentication;
import oracle.eclipse.tools.util.rest.client.security.OAuth2;
import oracle.eclipse.tools.util.rest.client.security.OAuth2ClientCredentials;
import oracle.eclipse.tools.util.rest.client.security.OAuth2Code;
import oracle.eclipse.tools.util.rest.client.security.OAuth2Password;

/** The REST client sends requests and signs in. */
public class ClientTest {
    /**
     * Content-Type header the sign-in server sends with every response.
     */
    private static final Map<String, String> JSON = Map.of("Content-Type", "application/json");

    /** Sends as RESTClientPage.handleSendRequest does: variables replaced in order, then sendRequest. */
    private static ResponseObject send(String address, Request request, AuthenticationInformation auth, Object... values) throws Exception {
	ClientObject client = new ClientObject();
	client.setAddress(address);
	client.setRequest(request);
	// The names come back in order of occurrence with repeats kept; in the GET and POST test the
	// address's id comes before the header's trace, so 42 and 7 land there.
	List<String> variables = ClientUtil.getVariablesWithDuplicates(client);
	// A count mismatch fails here, with the found names as the message, before any pairing.
	assertEquals(values.length, variables.size(), variables.toString());
	List<Pair<String, Object>> replacements = new ArrayList<>();
	for (int i = 0; i < values.length; i++) {
	    replacements.add(new Pair<>(variables.get(i), values[i]));
	}
	return ClientUtil.sendRequest(ClientUtil.replaceVariables(client, replacements, null), null, auth, null);
    }

    private static String header(ResponseObject response, String name) {
	// Header names are compared ignoring case, as HTTP treats them; only the first value is
	// returned, or null when the header is absent.
	return response.getHeaders().entrySet().stream().filter(e -> name.equalsIgnoreCase(e.getKey())).findFirst()
		.map(e -> e.getValue().get(0)).orElse(null);
    }

    @Test
    public void getAndPostReachTheServerAsSentAndGiveResponseAndJsonTree() throws Exception {
	List<String> seen = new ArrayList<>();
	// Each request is recorded as method, URI, X-Trace header and body, so the final assertion
	// checks all of them at once.
	HttpServer server = Fixture.server(exchange -> {
	    seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-Trace")
		    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	    // POST gets 201 and GET 200, which lets the status check tell the two apart; both get the
	    // same JSON body.
	    respond(exchange, "POST".equals(exchange.getRequestMethod()) ? 201 : 200, Map.of("Content-Type", "application/json", "X-Answer", "yes"),
		    "{\"id\":42,\"tags\":[\"a\",\"b\"],\"owner\":{\"name\":\"x\"}}");
	});
	try {
	    for (HTTPMethod method : List.of(HTTPMethod.GET, HTTPMethod.POST)) {
		// The header value holds a trace variable, filled from the second send value.
		Request request = Fixture.request(method, "X-Trace", "t-{trace}");
		// The space in the query value must arrive percent-encoded, as the recorded URI shows.
		request.getQueryParameters().add(Fixture.pair(APIFactory.eINSTANCE.createQueryParameter(), "q", "a b"));
		if (method == HTTPMethod.POST) {
		    BodyInput body = APIFactory.eINSTANCE.createBodyInput();
		    body.setContent("{\"n\":1}");
		    request.setInput(body);
		}
		// Values map in order to id in the address and trace in the header: 42 gives /items/42 and
		// "7" gives t-7.
		ResponseObject response = send(base(server) + "/items/{id}", request, null, 42, "7");
		assertEquals(method == HTTPMethod.POST ? 201 : 200, response.getStatusCode());
		assertEquals("yes", header(response, "X-Answer"));
		assertEquals("{\"id\":42,\"tags\":[\"a\",\"b\"],\"owner\":{\"name\":\"x\"}}", response.getEntity());
		// The JSON body is turned into an Instance tree by the handler chosen for its media type.
		Instance tree = (Instance) ContentTypeHandlerFactoryImpl.INSTANCE.getContentTypeHandler(response.getEntity(), response.getMediaType())
			.computeContent(response, null).getRawContent();
		// Top-level children keep the JSON key order id, tags, owner; tags has two elements and
		// owner's first child holds x.
		assertEquals(List.of("id", "tags", "owner"), tree.getChildren().stream().map(Instance::getTypeName).toList());
		assertEquals(2, tree.getChildren().get(1).getChildren().size());
		assertEquals("x", tree.getChildren().get(2).getChildren().get(0).getValue());
	    }
	} finally {
	    server.stop(0);
	}
	// The GET body is empty, so its record ends in a space after t-7; the POST record ends with
	// the sent body.
	assertEquals(List.of("GET /items/42?q=a%20b t-7 ", "POST /items/42?q=a%20b t-7 {\"n\":1}"), seen);
    }

    @Test
    public void emptyOrInvalidAddressesAreRefused() {
	// Null, blank, relative, non-HTTP and an unencoded space each give an error status; the
	// address is the failure message.
	for (String address : new String[] { null, " ", "items/1", "ftp://127.0.0.1/x", "http://127.0.0.1/a b" }) {
	    assertEquals(IStatus.ERROR, ClientUtil.validateAddress(address, null).getSeverity(), address);
	}
	// A template variable in braces is accepted in an otherwise valid address.
	assertTrue(ClientUtil.validateAddress("http://127.0.0.1:8080/items/{id}?q=1", null).isOK());
    }

    @Test
    public void redirectIsNotFollowedAndItsLocationIsGiven() throws Exception {
	List<String> seen = new ArrayList<>();
	HttpServer server = Fixture.server(exchange -> {
	    seen.add(exchange.getRequestURI().getPath());
	    // An empty 302 whose Location is relative.
	    respond(exchange, 302, Map.of("Location", "/new"), "");
	});
	try {
	    ResponseObject response = send(base(server) + "/old", Fixture.request(HTTPMethod.GET), null);
	    assertEquals(302, response.getStatusCode());
	    // The relative Location /new is resolved against the server base.
	    assertEquals(URI.create(base(server) + "/new"), response.getLocation());
	    // Only the first request reached the server, so the redirect was not followed.
	    assertEquals(List.of("/old"), seen);
	} finally {
	    server.stop(0);
	}
    }

    /** Token endpoint for the three grants and a resource that echoes the accepted authorization. */
    private static HttpServer signInServer() throws IOException {
	return Fixture.server(exchange -> {
	    // Token requests are handled and answered here; any other path is treated as the protected
	    // resource.
	    if (exchange.getRequestURI().getPath().equals("/token")) {
		Map<String, String> form = new HashMap<>();
		// The form body is split at ampersands and each pair at its first equals sign; a pair
		// without one gets an empty value, and values are URL-decoded.
		for (String parameter : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
		    String[] nv = parameter.split("=", 2);
		    form.put(nv[0], URLDecoder.decode(nv.length > 1 ? nv[1] : "", StandardCharsets.UTF_8));
		}
		// The client is known through either a Basic header for app and s3cret or client_id and
		// client_secret in the form; && binds tighter than ||, so both form fields must match
		// together.
		boolean client = basic("app", "s3cret").equals(exchange.getRequestHeaders().getFirst("Authorization"))
			|| "app".equals(form.get("client_id")) && "s3cret".equals(form.get("client_secret"));
		// String.valueOf turns a missing grant_type into "null", which reaches default instead of
		// making the switch throw on a null string.
		boolean granted = client && switch (String.valueOf(form.get("grant_type"))) {
		case "password" -> "alice".equals(form.get("username")) && "secret".equals(form.get("password"));
		case "authorization_code" -> "c0de".equals(form.get("code")) && "http://127.0.0.1/cb".equals(form.get("redirect_uri"));
		case "client_credentials" -> true;
		default -> false;
		};
		// A granted token is tok- plus the grant type, for example tok-password, which the
		// resource check and the test's expected prefixes rely on; a refusal is a 400 with
		// invalid_grant.
		respond(exchange, granted ? 200 : 400, JSON,
			granted ? "{\"access_token\":\"tok-" + form.get("grant_type") + "\",\"expires_in\":60}" : "{\"error\":\"invalid_grant\"}");
		return;
	    }
	    // A missing Authorization header becomes "null", which matches neither accepted form, so
	    // the answer is 401 rather than an exception.
	    String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
	    boolean ok = authorization.startsWith("Bearer tok-")
		    || authorization.equals(basic("alice", "secret"));
	    // On success the accepted header is echoed as a JSON string, so the body is a quote
	    // followed by the header.
	    respond(exchange, ok ? 200 : 401, JSON, ok ? "\"" + authorization + "\"" : "{}");
	});
    }

    private static String basic(String user, String password) {
	// User, colon and password in UTF-8, Base64 encoded after the Basic scheme.
	return "Basic " + Base64.getEncoder().encodeToString((user + ':' + password).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Fills the client settings shared by every OAuth2 grant and points the token URI at the given
     * server; returns the same object typed as its subclass.
     */
    private static <T extends OAuth2<T>> T oauth2(T auth, HttpServer server) {
	auth.setClientId("app");
	auth.setClientSecret("s3cret");
	auth.setAccessTokenURI(base(server) + "/token");
	return auth;
    }

    @Test
    public void eachSignInReachesTheProtectedResource() throws Exception {
	HttpServer server = signInServer();
	try {
	    HTTPAuthentication basic = new HTTPAuthentication();
	    basic.setUsername("alice");
	    basic.setPassword("secret");
	    OAuth2Password password = oauth2(new OAuth2Password(), server);
	    password.setUsername("alice");
	    password.setPassword("secret");
	    OAuth2Code code = oauth2(new OAuth2Code(), server);
	    code.setAuthorizationURI(base(server) + "/authorize");
	    code.setRedirectionURI("http://127.0.0.1/cb");
	    code.setLoginHandler((loginURI, redirectionURI) -> { // the user pastes the redirect URI the login page ended on
		// The login URI must carry a state parameter, which is sent back with the code so the
		// client can match the answer to its request.
		Matcher state = Pattern.compile("[?&]state=([^&]+)").matcher(loginURI);
		assertTrue(loginURI.startsWith(base(server) + "/authorize?") && state.find(), loginURI);
		// The returned redirect carries code c0de, which the token endpoint accepts only together
		// with the same redirect URI.
		return redirectionURI + "?code=c0de&state=" + state.group(1);
	    });
	    OAuth2ClientCredentials clientCredentials = oauth2(new OAuth2ClientCredentials(), server);
	    clientCredentials.setIncludeBasicAuthorization(false); // client id and secret in the form instead
	    AuthenticationInformation[] ways = { basic, password, code, clientCredentials };
	    // Expected starts of the echoed header for each way; basic checks only the scheme because
	    // the server already compares the full encoded value.
	    String[] expected = { "Basic ", "Bearer tok-password", "Bearer tok-authorization_code", "Bearer tok-client_credentials" };
	    for (int i = 0; i < ways.length; i++) {
		// Each way must validate before sending; the validation message is the failure text.
		assertTrue(ways[i].validate().isOK(), ways[i].validate().getMessage());
		ResponseObject response = send(base(server) + "/data", Fixture.request(HTTPMethod.GET), ways[i]);
		assertEquals(200, response.getStatusCode(), ways[i].getName());
		// The body is a quote and then the expected prefix, such as "Bearer tok-password.
		assertTrue(((String) response.getEntity()).startsWith("\"" + expected[i]), (String) response.getEntity());
	    }
	} finally {
	    server.stop(0);
	}
    }

    @Test
    public void wrongOrMissingCredentialsAreRefused() throws Exception {
	HttpServer server = signInServer();
	try {
	    HTTPAuthentication basic = new HTTPAuthentication();
	    basic.setUsername("alice");
	    basic.setPassword("wrong");
	    // A wrong basic password and no sign-in both reach the resource and get 401 without an
	    // exception.
	    assertEquals(401, send(base(server) + "/data", Fixture.request(HTTPMethod.GET), basic).getStatusCode());
	    assertEquals(401, send(base(server) + "/data", Fixture.request(HTTPMethod.GET), null).getStatusCode());
	    OAuth2Password password = oauth2(new OAuth2Password(), server);
	    password.setUsername("alice");
	    password.setPassword("wrong");
	    // A refused password grant makes sending throw with the server's invalid_grant in the
	    // message, and it leaves the way unauthorized.
	    Exception e = assertThrows(Exception.class,
		    () -> send(base(server) + "/data", Fixture.request(HTTPMethod.GET), password));
	    assertTrue(e.getMessage().contains("invalid_grant"), e.getMessage());
	    assertFalse(password.isAuthorized());
	} finally {
	    server.stop(0);
	}
	// Validation alone refuses a basic way with no user and a client-credentials way with no
	// client id.
	assertFalse(new HTTPAuthentication().validate().isOK(), "no user");
	assertFalse(new OAuth2ClientCredentials().validate().isOK(), "no client id");
    }
}
