// Stands in for the OAuth2 sign-in server of a REST back end: login form, authorization and token endpoints
// (authorization code, password, client credentials) and a protected JSON resource. Run: java stubs/server/SignInServer.java [port]
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SignInServer {
    static final String USER = "alice", PASSWORD = "wonderland", CLIENT_ID = "sample-client", CLIENT_SECRET = "sample-secret";
    static final long TOKEN_SECONDS = 3600;
    static final SecureRandom RANDOM = new SecureRandom();
    /** Issued access tokens and authorization codes with their expiry time (ms); a code also keeps its redirect URI. */
    static final Map<String, Long> TOKENS = new ConcurrentHashMap<>();
    static final Map<String, String[]> CODES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/oauth/authorize", SignInServer::authorize);
        server.createContext("/oauth/token", SignInServer::token);
        server.createContext("/callback", e -> send(e, 200, "text/html", page("Signed in",
            "<p>Redirected with: <code>" + html(e.getRequestURI().getRawQuery()) + "</code></p>")));
        server.createContext("/api/items", SignInServer::items);
        server.createContext("/", e -> send(e, 404, "text/plain", "Not found"));
        server.start();
        String base = "http://127.0.0.1:" + port;
        System.out.println("Sign-in server on " + base);
        System.out.println("  authorization endpoint: " + base + "/oauth/authorize (redirect e.g. " + base + "/callback)");
        System.out.println("  token endpoint:         " + base + "/oauth/token (authorization_code, password, client_credentials)");
        System.out.println("  protected resource:     " + base + "/api/items (Bearer token or HTTP Basic)");
        System.out.println("  user: " + USER + " / " + PASSWORD + "   client: " + CLIENT_ID + " / " + CLIENT_SECRET);
    }

    /** GET shows the login form; POST checks the user and redirects to redirect_uri with a code and the state. */
    static void authorize(HttpExchange e) throws IOException {
        Map<String, String> p = params(e);
        String redirect = p.get("redirect_uri");
        // A wrong response_type also gets a plain 400 here, whereas the OAuth2 standard sends the
        // user back to a valid redirect URI with error=unsupported_response_type. Only a bad
        // client_id or redirect URI is answered directly there.
        if (!CLIENT_ID.equals(p.get("client_id")) || !"code".equals(p.get("response_type")) || redirect == null) {
            send(e, 400, "text/plain", "Expected response_type=code, client_id=" + CLIENT_ID + " and a redirect_uri");
        } else if ("POST".equals(e.getRequestMethod()) && USER.equals(p.get("username")) && PASSWORD.equals(p.get("password"))) {
            String code = newSecret();
            CODES.put(code, new String[] { redirect, String.valueOf(System.currentTimeMillis() + 60_000) });
            String state = p.get("state");
            e.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (state != null ? "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8) : ""));
            send(e, 302, "text/plain", "");
        } else {
            StringBuilder form = new StringBuilder("<form method=\"post\" action=\"/oauth/authorize\">");
            for (String key : new String[] { "response_type", "client_id", "redirect_uri", "state", "scope" }) {
                if (p.get(key) != null) {
                    form.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(html(p.get(key))).append("\">");
                }
            }
            form.append(p.containsKey("username") ? "<p style=\"color:red\">Wrong user or password.</p>" : "")
                .append("<p>User <input name=\"username\" autofocus></p><p>Password <input name=\"password\" type=\"password\"></p>")
                .append("<p><input type=\"submit\" value=\"Sign in\"></p></form>");
            send(e, 200, "text/html", page("Sign in to " + html(CLIENT_ID), form.toString()));
        }
    }

    /** Answers an access token for the three grants; the client authenticates by Basic header or form fields. */
    static void token(HttpExchange e) throws IOException {
        Map<String, String> p = params(e);
        String[] basic = basic(e);
        String clientId = basic != null ? basic[0] : p.get("client_id"), secret = basic != null ? basic[1] : p.get("client_secret");
        String grant = String.valueOf(p.get("grant_type")), error = null;
        if (!"POST".equals(e.getRequestMethod())) {
            error = "invalid_request";
        } else if (!CLIENT_ID.equals(clientId) || !CLIENT_SECRET.equals(secret)) {
            // This 401 carries no WWW-Authenticate header. The OAuth2 standard requires one when
            // the client authenticated with a Basic Authorization header.
            send(e, 401, "application/json", "{\"error\":\"invalid_client\"}");
            return;
        } else if (grant.equals("authorization_code")) {
            String[] code = p.get("code") != null ? CODES.remove(p.get("code")) : null;
            boolean valid = code != null && Long.parseLong(code[1]) > System.currentTimeMillis()
                && (p.get("redirect_uri") == null || p.get("redirect_uri").equals(code[0]));
            error = valid ? null : "invalid_grant";
        } else if (grant.equals("password")) {
            error = USER.equals(p.get("username")) && PASSWORD.equals(p.get("password")) ? null : "invalid_grant";
        } else if (!grant.equals("client_credentials")) {
            error = "unsupported_grant_type";
        }
        if (error != null) {
            send(e, 400, "application/json", "{\"error\":\"" + error + "\"}");
            return;
        }
        String token = newSecret();
        TOKENS.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        e.getResponseHeaders().set("Cache-Control", "no-store");
        send(e, 200, "application/json", "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":"
            + TOKEN_SECONDS + (p.get("scope") != null ? ",\"scope\":\"" + p.get("scope").replaceAll("[\"\\\\]", "") + "\"" : "") + "}");
    }

    /** The protected resource: a JSON object with a nested object and an array, for a valid Bearer token or the Basic user. */
    static void items(HttpExchange e) throws IOException {
        String auth = e.getRequestHeaders().getFirst("Authorization");
        String[] basic = basic(e);
        Long expiry = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? TOKENS.get(auth.substring(7).trim()) : null;
        if ((expiry == null || expiry < System.currentTimeMillis()) && (basic == null || !USER.equals(basic[0]) || !PASSWORD.equals(basic[1]))) {
            e.getResponseHeaders().add("WWW-Authenticate", "Bearer realm=\"sample\"");
            e.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"sample\"");
            send(e, 401, "application/json", "{\"error\":\"unauthorized\"}");
            return;
        }
        send(e, 200, "application/json", "{\"owner\":\"" + USER + "\",\"store\":{\"name\":\"Wonderland Tea Shop\",\"open\":true,"
            + "\"address\":{\"city\":\"Oxford\",\"zip\":\"OX1\"}},\"items\":[{\"id\":1,\"name\":\"Teapot\",\"price\":12.5,\"tags\":[\"tea\",\"kitchen\"]},"
            + "{\"id\":2,\"name\":\"Pocket watch\",\"price\":99.0,\"tags\":[\"time\"]}]}");
    }

    /** @return user and password of a Basic Authorization header, or null. */
    static String[] basic(HttpExchange e) {
        String auth = e.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String s = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            return s.contains(":") ? s.split(":", 2) : null;
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /** @return the parameters of the query and of a form body. */
    static Map<String, String> params(HttpExchange e) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // The query and the body are merged, so the token endpoint also accepts client_secret in
        // the query. The OAuth2 standard allows client credentials only in the request body.
        for (String part : (e.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2) {
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    static String newSecret() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
            + body + "</body></html>";
    }

    static void send(HttpExchange e, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        e.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        e.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(e.getRequestMethod() + " " + e.getRequestURI().getPath() + " -> " + status);
    }
}
