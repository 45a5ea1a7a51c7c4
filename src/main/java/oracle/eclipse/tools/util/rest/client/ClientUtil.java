package oracle.eclipse.tools.util.rest.client;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import oracle.eclipse.tools.common.NameValuePair;
import oracle.eclipse.tools.impl.rest.runtime.client.BasicResponseObject;
import oracle.eclipse.tools.rest.api.BodyInput;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.rest.client.ClientObject;
import oracle.eclipse.tools.rest.runtime.address.AddressUtil;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.util.ConnectionURIUtil;
import oracle.eclipse.tools.rest.runtime.util.Pair;
import oracle.eclipse.tools.util.rest.client.security.AuthenticationInformation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;

/**
 * The REST client: client objects from API requests, matching them back to the API, variables, and sending.
 */
public final class ClientUtil {
    private static final Pattern VARIABLE = Pattern.compile("\\{([^{}]*)\\}"); //$NON-NLS-1$
    private static final String PLUGIN_ID = "oracle.eclipse.tools.rest.ide"; //$NON-NLS-1$

    /** The Path of the API that a client address matches best. */
    public static final class APIObjectMatch {
        private final Path path;
        private final Request request;
        private final String[] clientUnmatchedSegments;

        APIObjectMatch(Path path, Request request, String[] clientUnmatchedSegments) {
            this.path = path;
            this.request = request;
            this.clientUnmatchedSegments = clientUnmatchedSegments;
        }

        /** @return <code>true</code> when every segment of the address matched. */
        public boolean isPerfectMatch() {
            return clientUnmatchedSegments.length == 0;
        }

        /** @return the deepest matched Path. */
        public Path getPath() {
            return path;
        }

        /** @return the request of the matched Path with the client's method on a perfect match, otherwise <code>null</code>. */
        public Request getRequest() {
            return request;
        }

        /** @return the address segments beyond {@link #getPath()}. */
        public String[] getClientUnmatchedSegments() {
            return clientUnmatchedSegments;
        }
    }

    private ClientUtil() {
    }

    /**
     * @return a client object with a copy of the request and the address joined from its Path chain, or <code>null</code> when
     *         the request is not in a Path.
     */
    public static ClientObject createClientObject(Request request) {
        if (request == null || !(request.eContainer() instanceof Path)) {
            return null;
        }
        String address = ""; //$NON-NLS-1$
        for (EObject o = request.eContainer(); o instanceof Path; o = o.eContainer()) {
            address = join(((Path) o).getValue(), address);
        }
        ClientObject clientObject = new ClientObject();
        clientObject.setAddress(address);
        clientObject.setRequest(EcoreUtil.copy(request));
        return clientObject;
    }

    private static String join(String first, String second) {
        first = first == null ? "" : first; //$NON-NLS-1$
        if (second.isEmpty() || first.isEmpty()) {
            return first + second;
        }
        return first.replaceAll("/+$", "") + '/' + second.replaceAll("^/+", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /** @return the best match of the client address in the API, or <code>null</code> when no top-level Path matches. */
    public static APIObjectMatch findAPIObject(Root root, ClientObject client) {
        if (root == null || client == null || client.getAddress() == null) {
            return null;
        }
        String address = AddressUtil.parsePath(client.getAddress())[0];
        Path bestPath = null;
        String[] bestRest = null;
        for (Path top : root.getPaths()) {
            String value = top.getValue() == null ? "" : top.getValue().replaceAll("/+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
            Matcher m = toPattern(value, true).matcher(address);
            if (m.lookingAt() && (m.end() == address.length() || address.charAt(m.end()) == '/')) {
                Object[] match = match(top, AddressUtil.splitSegments(address.substring(m.end())));
                String[] rest = (String[]) match[1];
                if (bestRest == null || rest.length < bestRest.length) {
                    bestPath = (Path) match[0];
                    bestRest = rest;
                }
            }
        }
        if (bestPath == null) {
            return null;
        }
        Request request = null;
        if (bestRest.length == 0 && client.getRequest() != null) {
            request = bestPath.getRequests().stream().filter(r -> r.getMethod() == client.getRequest().getMethod()).findFirst().orElse(null);
        }
        return new APIObjectMatch(bestPath, request, bestRest);
    }

    /** @return <code>{deepest Path, unmatched segments}</code> of the segments below the given Path. */
    private static Object[] match(Path path, String[] segments) {
        Object[] best = { path, segments };
        for (Path child : path.getPaths()) {
            String[] childSegments = AddressUtil.splitSegments(child.getValue());
            if (childSegments.length > 0 && childSegments.length <= segments.length) {
                boolean matches = true;
                for (int i = 0; i < childSegments.length && matches; i++) {
                    matches = toPattern(childSegments[i], false).matcher(segments[i]).matches();
                }
                if (matches) {
                    Object[] match = match(child, Arrays.copyOfRange(segments, childSegments.length, segments.length));
                    if (((String[]) match[1]).length < ((String[]) best[1]).length) {
                        best = match;
                    }
                }
            }
        }
        return best;
    }

    /** A Path value as pattern: the <code>{var}</code> templates match any text within a segment. */
    private static Pattern toPattern(String value, boolean caseInsensitive) {
        StringBuilder sb = new StringBuilder();
        Matcher m = VARIABLE.matcher(value);
        int start = 0;
        while (m.find()) {
            sb.append(Pattern.quote(value.substring(start, m.start()))).append("[^/]+"); //$NON-NLS-1$
            start = m.end();
        }
        sb.append(Pattern.quote(value.substring(start)));
        return Pattern.compile(sb.toString(), caseInsensitive ? Pattern.CASE_INSENSITIVE : 0);
    }

    /** @return the media types of a MIME string, one per comma-separated entry, lower case and without parameters. */
    public static String[] getMediaType(String mimeType) {
        return mimeType == null ? new String[0]
                : Arrays.stream(mimeType.split(",")).map(s -> s.replaceAll(";.*", "").trim().toLowerCase(Locale.ENGLISH)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        .filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    /**
     * @return OK when the address can be sent once its variables are replaced: a connection URI of a known connection or an
     *         absolute http(s) URI.
     */
    public static IStatus validateAddress(String fullAddress, ConnectionHelper helper) {
        if (fullAddress == null || fullAddress.trim().isEmpty()) {
            return new Status(IStatus.ERROR, PLUGIN_ID, Messages.emptyAddress);
        }
        String[] connection = ConnectionURIUtil.parseConnectionURI(fullAddress);
        if (connection.length > 0) {
            return helper != null && helper.getURLConnectionNames().contains(connection[0]) ? Status.OK_STATUS
                    : new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(Messages.unknownConnection, connection[0]));
        }
        try {
            URI uri = new URI(VARIABLE.matcher(fullAddress).replaceAll("x")); //$NON-NLS-1$
            if (!("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) || uri.getHost() == null) { //$NON-NLS-1$ //$NON-NLS-2$
                return new Status(IStatus.ERROR, PLUGIN_ID, Messages.notAbsoluteAddress);
            }
        } catch (Exception e) {
            return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(Messages.invalidAddress, e.getLocalizedMessage()));
        }
        return Status.OK_STATUS;
    }

    /** @return the variables of the address, then those of the query parameter values and header values, duplicates kept. */
    public static List<String> getVariablesWithDuplicates(ClientObject client) {
        List<String> variables = new ArrayList<>(AddressUtil.getVariables(client.getAddress()));
        if (client.getRequest() != null) {
            for (NameValuePair pair : valuePairs(client.getRequest())) {
                variables.addAll(AddressUtil.getVariables(pair.getValue()));
            }
        }
        return variables;
    }

    private static List<NameValuePair> valuePairs(Request request) {
        List<NameValuePair> pairs = new ArrayList<>(request.getQueryParameters());
        pairs.addAll(request.getHeaders());
        return pairs;
    }

    /**
     * Replaces the variables, by position in the order of {@link #getVariablesWithDuplicates(ClientObject)}.
     * 
     * @param formatter
     *        Formats the values, or <code>null</code> for the default: ISO-8601 for dates, <code>toString()</code> otherwise.
     * @return a new client object with a copy of the request; the values are percent-encoded in the address.
     */
    public static ClientObject replaceVariables(ClientObject client, List<Pair<String, Object>> replacements, Function<Object, String> formatter) {
        Function<Object, String> format = formatter != null ? formatter
                : v -> v == null ? "" : v instanceof Date ? ((Date) v).toInstant().toString() : v.toString(); //$NON-NLS-1$
        Iterator<Pair<String, Object>> it = replacements.iterator();
        ClientObject result = new ClientObject();
        result.setAddress(replace(client.getAddress(), it, v -> URLEncoder.encode(format.apply(v), StandardCharsets.UTF_8).replace("+", "%20"))); //$NON-NLS-1$ //$NON-NLS-2$
        if (client.getRequest() != null) {
            result.setRequest(EcoreUtil.copy(client.getRequest()));
            for (NameValuePair pair : valuePairs(result.getRequest())) {
                pair.setValue(replace(pair.getValue(), it, format));
            }
        }
        return result;
    }

    private static String replace(String s, Iterator<Pair<String, Object>> it, Function<Object, String> format) {
        if (s == null) {
            return null;
        }
        Matcher m = VARIABLE.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find() && it.hasNext()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(format.apply(it.next().getElement2())));
        }
        return m.appendTail(sb).toString();
    }

    /** Encodes name/value pairs as <code>application/x-www-form-urlencoded</code>. */
    public static String formEncode(Map<String, String> form) {
        return form.entrySet().stream().map(e -> encode(e.getKey()) + '=' + encode(e.getValue())).collect(Collectors.joining("&")); //$NON-NLS-1$
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8); //$NON-NLS-1$
    }

    /**
     * Sends the request, giving up when the monitor is canceled.
     * 
     * @throws InterruptedException
     *         When canceled.
     */
    public static <T> HttpResponse<T> send(HttpClient client, HttpRequest request, HttpResponse.BodyHandler<T> handler, IProgressMonitor monitor)
            throws Exception {
        CompletableFuture<HttpResponse<T>> future = client.sendAsync(request, handler);
        while (true) {
            if (monitor != null && monitor.isCanceled()) {
                future.cancel(true);
                throw new InterruptedException();
            }
            try {
                return future.get(100, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // Check for cancel again.
            } catch (ExecutionException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
    }

    /**
     * Sends the client's request to its full address, a connection URI being resolved against the connection's URL. Redirects
     * are not followed.
     * 
     * @param auth
     *        The authentication, or <code>null</code>.
     * @throws InterruptedException
     *         When canceled, also during a sign-in.
     */
    public static ResponseObject sendRequest(ClientObject client, ConnectionHelper helper, AuthenticationInformation auth, IProgressMonitor monitor)
            throws Exception {
        String address = client.computeFullAddress();
        if (address == null) {
            throw new IllegalArgumentException(Messages.emptyAddress);
        }
        String[] connection = ConnectionURIUtil.parseConnectionURI(address);
        if (connection.length > 0) {
            String url = helper == null ? null : helper.getURL(connection[0]);
            if (url == null) {
                throw new IllegalArgumentException(NLS.bind(Messages.unknownConnection, connection[0]));
            }
            address = connection[1].isEmpty() || connection[1].charAt(0) != '/' ? url + connection[1] : join(url, connection[1]);
        }
        if (monitor != null) {
            monitor.beginTask(address, IProgressMonitor.UNKNOWN);
        }
        URI uri = new URI(address);
        HttpClient httpClient = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
        Request request = client.getRequest();
        HttpRequest.Builder builder = HttpRequest.newBuilder(uri);
        HttpRequest.BodyPublisher body = HttpRequest.BodyPublishers.noBody();
        if (request != null) {
            for (NameValuePair header : request.getHeaders()) {
                if (header.getName() != null && !header.getName().trim().isEmpty()) {
                    builder.header(header.getName().trim(), header.getValue() == null ? "" : header.getValue()); //$NON-NLS-1$
                }
            }
            if (request.getInput() instanceof BodyInput) {
                BodyInput input = (BodyInput) request.getInput();
                if (input.isParametersEnabled()) {
                    body = HttpRequest.BodyPublishers.ofString(input.getParameters().stream().filter(p -> p.getName() != null)
                            .map(p -> encode(p.getName()) + '=' + encode(p.getValue())).collect(Collectors.joining("&"))); //$NON-NLS-1$
                    if (request.getHeaders().stream().noneMatch(h -> "Content-Type".equalsIgnoreCase(h.getName()))) { //$NON-NLS-1$
                        builder.header("Content-Type", "application/x-www-form-urlencoded"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
                else if (input.getContent() != null) {
                    body = HttpRequest.BodyPublishers.ofString(input.getContent(), StandardCharsets.UTF_8);
                }
            }
        }
        builder.method(request == null || request.getMethod() == null ? "GET" : request.getMethod().name(), body); //$NON-NLS-1$
        if (auth != null) {
            auth.computeHeaders(httpClient, monitor).forEach(builder::setHeader);
        }
        HttpResponse<byte[]> response = send(httpClient, builder.build(), HttpResponse.BodyHandlers.ofByteArray(), monitor);
        BasicResponseObject responseObject = new BasicResponseObject();
        responseObject.setRequestURI(uri);
        responseObject.setStatusCode(response.statusCode());
        responseObject.setStatusReason(getReasonPhrase(response.statusCode()));
        responseObject.getHeaders().putAll(response.headers().map());
        response.headers().firstValue("Location").ifPresent(l -> responseObject.setLocation(uri.resolve(l))); //$NON-NLS-1$
        String contentType = response.headers().firstValue("Content-Type").orElse(null); //$NON-NLS-1$
        String[] mediaType = getMediaType(contentType);
        responseObject.setMediaType(mediaType);
        byte[] bytes = response.body();
        Object entity = bytes == null || bytes.length == 0 ? null : bytes;
        if (entity != null && mediaType.length > 0 && isText(mediaType[0])) {
            Matcher m = Pattern.compile("charset=\"?([^\";,\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType); //$NON-NLS-1$
            entity = new String(bytes, m.find() && Charset.isSupported(m.group(1)) ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8);
        }
        responseObject.setEntity(bytes, entity);
        if (monitor != null) {
            monitor.done();
        }
        return responseObject;
    }

    /** @return the standard reason phrase of the status code (HTTP/2 and the JDK client give none), or <code>null</code>. */
    private static String getReasonPhrase(int statusCode) {
        switch (statusCode) {
        case 200: return "OK"; //$NON-NLS-1$
        case 201: return "Created"; //$NON-NLS-1$
        case 202: return "Accepted"; //$NON-NLS-1$
        case 204: return "No Content"; //$NON-NLS-1$
        case 301: return "Moved Permanently"; //$NON-NLS-1$
        case 302: return "Found"; //$NON-NLS-1$
        case 303: return "See Other"; //$NON-NLS-1$
        case 304: return "Not Modified"; //$NON-NLS-1$
        case 307: return "Temporary Redirect"; //$NON-NLS-1$
        case 308: return "Permanent Redirect"; //$NON-NLS-1$
        case 400: return "Bad Request"; //$NON-NLS-1$
        case 401: return "Unauthorized"; //$NON-NLS-1$
        case 403: return "Forbidden"; //$NON-NLS-1$
        case 404: return "Not Found"; //$NON-NLS-1$
        case 405: return "Method Not Allowed"; //$NON-NLS-1$
        case 409: return "Conflict"; //$NON-NLS-1$
        case 415: return "Unsupported Media Type"; //$NON-NLS-1$
        case 500: return "Internal Server Error"; //$NON-NLS-1$
        case 502: return "Bad Gateway"; //$NON-NLS-1$
        case 503: return "Service Unavailable"; //$NON-NLS-1$
        default: return null;
        }
    }

    private static boolean isText(String mediaType) {
        return mediaType.startsWith("text/") || mediaType.endsWith("json") || mediaType.endsWith("xml") || mediaType.endsWith("javascript") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                || mediaType.equals("application/x-www-form-urlencoded"); //$NON-NLS-1$
    }
}
