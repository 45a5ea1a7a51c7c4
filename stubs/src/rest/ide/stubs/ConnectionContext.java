// Stands in for the host's connection context of a mobile application: its named URL connections and their
// login connections (HTTP Basic or OAuth2), kept in connections.properties of the assembly project.
package rest.ide.stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.adf.dtrt.context.IContextListener;
import oracle.eclipse.tools.adf.dtrt.context.typed.IConnectionContext;
import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.adf.dtrt.util.IURLConnection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The URL connections of an application. The file holds <code>&lt;name&gt;.&lt;key&gt;=value</code> lines: key
 * <code>url</code> makes a connection; <code>login</code> (<code>basic</code> or <code>oauth2</code>) and the other keys
 * (the names of the login connection's getters, <code>header.&lt;name&gt;</code> for custom headers) its login connection.
 * Listeners hear of every change of the file (and reset the context).
 */
public class ConnectionContext implements IConnectionContext, IResourceChangeListener {
	public static final String FILE_NAME = "connections.properties"; //$NON-NLS-1$
	static final String URL = "url", LOGIN = "login", BASIC = "basic", OAUTH2 = "oauth2", HEADER = "header."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	static final String INCLUDE_BASIC = "includeBasicAuthHeader", GRANT_TYPE = "grantType"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String COMMENT = "# Stands in for the URL connections that the host's application tool keeps (read and written by rest.ide.stubs.ConnectionContext).\n" //$NON-NLS-1$
		+ "# <name>.url is the connection's URL; <name>.login (basic or oauth2) and the other <name>.* keys describe its login connection.\n"; //$NON-NLS-1$

	private final List<IContextListener> listeners = new CopyOnWriteArrayList<>();
	private IFile file;
	/** connection name to its keys and values; null until initialized */
	private Map<String, Map<String, String>> connections;
	private boolean disposed;

	@Override
	public void initialize(IProject assemblyProject, IProgressMonitor monitor) throws CoreException {
		if (assemblyProject == null) {
			throw new CoreException(Status.error("The resource is not in a mobile application with an assembly project")); //$NON-NLS-1$
		}
		file = assemblyProject.getFile(FILE_NAME);
		load();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
	}

	private void load() throws CoreException {
		Properties properties = new Properties();
		if (file.exists()) {
			try (Reader reader = new InputStreamReader(file.getContents(true), StandardCharsets.UTF_8)) {
				properties.load(reader);
			} catch (IOException e) {
				throw new CoreException(Status.error("Cannot read " + file.getFullPath(), e)); //$NON-NLS-1$
			}
		}
		Map<String, Map<String, String>> map = new TreeMap<>();
		for (String key : properties.stringPropertyNames()) {
			int dot = key.indexOf('.');
			if (dot > 0) {
				map.computeIfAbsent(key.substring(0, dot), k -> new TreeMap<>()).put(key.substring(dot + 1), properties.getProperty(key));
			}
		}
		map.values().removeIf(values -> !values.containsKey(URL));
		connections = map;
	}

	/**
	 * Writes the connection (replacing one of that name) with the others to the file.
	 */
	void save(String name, Map<String, String> values) throws CoreException {
		Map<String, Map<String, String>> map = new TreeMap<>(connections);
		map.put(name, values);
		StringBuilder text = new StringBuilder(COMMENT);
		map.forEach((n, v) -> v.forEach((key, value) -> text.append(n).append('.').append(key).append('=')
			.append(value.replace("\\", "\\\\").replace("\n", "\\n")).append('\n'))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		InputStream in = new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
		connections = map;
		if (file.exists()) {
			file.setContents(in, true, true, null);
		} else {
			file.create(in, true, null);
		}
	}

	Set<String> getConnectionNames() {
		return connections.keySet();
	}

	/** @return the keys and values of the connection, or null. */
	Map<String, String> getValues(String name) {
		return connections.get(name);
	}

	/** @return the keys and values that describe the login connection in the file (none for anonymous access). */
	static Map<String, String> toValues(ITypedDescribable loginConnection) {
		Map<String, String> values = new TreeMap<>();
		Map<String, String> headers = null;
		if (loginConnection instanceof IOAuth2Connection o) {
			values.put(LOGIN, OAUTH2);
			put(values, GRANT_TYPE, o.getGrantType() != null ? o.getGrantType().name().toLowerCase(Locale.ROOT) : null);
			put(values, "clientId", o.getClientId()); //$NON-NLS-1$
			put(values, "clientSecret", o.getClientSecret()); //$NON-NLS-1$
			put(values, "authorizationEndpoint", o.getAuthorizationEndpoint()); //$NON-NLS-1$
			put(values, "tokenEndpoint", o.getTokenEndpoint()); //$NON-NLS-1$
			put(values, "redirectEndpoint", o.getRedirectEndpoint()); //$NON-NLS-1$
			put(values, "logoutURL", o.getLogoutURL()); //$NON-NLS-1$
			put(values, "scopes", o.getScopes() != null ? String.join(" ", o.getScopes()) : null); //$NON-NLS-1$ //$NON-NLS-2$
			put(values, "multiTenantHeader", o.getMultiTenantHeaderName()); //$NON-NLS-1$
			put(values, INCLUDE_BASIC, o.isIncludeBasicAuthHeader() ? "true" : null); //$NON-NLS-1$
			headers = o.getCustomAuthHeaders();
		} else if (loginConnection instanceof IHTTPBasicConnection b) {
			values.put(LOGIN, BASIC);
			put(values, "loginURL", b.getLoginURL()); //$NON-NLS-1$
			put(values, "logoutURL", b.getLogoutURL()); //$NON-NLS-1$
			put(values, INCLUDE_BASIC, b.isIncludeBasicAuthHeader() ? "true" : null); //$NON-NLS-1$
			headers = b.getCustomAuthHeaders();
		}
		if (headers != null) {
			headers.forEach((key, value) -> put(values, HEADER + key, value));
		}
		return values;
	}

	/** Puts the trimmed value unless it is null or blank. */
	static void put(Map<String, String> values, String key, String value) {
		if (value != null && !value.isBlank()) {
			values.put(key, value.trim());
		}
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta() != null ? event.getDelta().findMember(file.getFullPath()) : null;
		if (delta != null && (delta.getKind() != IResourceDelta.CHANGED
			|| (delta.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) != 0)) {
			Runnable notifier = () -> {
				for (IContextListener listener : listeners) {
					if (!disposed) {
						listener.handleReversibleExternalChange(this);
					}
				}
			};
			Display display = Display.getDefault();
			if (display.getThread() == Thread.currentThread()) {
				notifier.run();
			} else {
				display.asyncExec(notifier);
			}
		}
	}

	@Override
	public boolean isInitialized() {
		return connections != null;
	}

	@Override
	public boolean reset(IProgressMonitor monitor) throws CoreException {
		load();
		return true;
	}

	@Override
	public void addListener(IContextListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(IContextListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void dispose() {
		disposed = true;
		listeners.clear();
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public Collection<? extends IURLConnection> getURLConnections() {
		List<IURLConnection> list = new ArrayList<>();
		if (connections != null) {
			connections.forEach((name, values) -> list.add(new URLConnection(name, values.get(URL))));
		}
		return list;
	}

	@Override
	public ITypedDescribable getLoginConnection(IURLConnection urlConnection) {
		Map<String, String> values = urlConnection != null && connections != null ? connections.get(urlConnection.getName()) : null;
		String login = values != null ? values.get(LOGIN) : null;
		return BASIC.equals(login) ? new BasicLogin(urlConnection.getName(), values)
			: OAUTH2.equals(login) ? new OAuth2Login(urlConnection.getName(), values) : null;
	}

	@Override
	public IConnectionWizard createConnectionWizard(Object scope) {
		return new ConnectionWizard(scope instanceof Shell ? (Shell)scope : null, this);
	}

	@Override
	public IConnectionCreator createConnectionCreator() {
		return new Creator();
	}

	/** Saves a login connection onto a URL connection. */
	public final class Creator implements IConnectionCreator {
		private Map<String, String> login = Collections.emptyMap();

		@Override
		public void setLoginConnection(ITypedDescribable loginConnection) {
			login = toValues(loginConnection);
		}

		/** Creates the URL connection, or replaces the one of that name, with the login connection set. */
		public void create(String name, String url) throws CoreException {
			Map<String, String> values = new TreeMap<>(login);
			values.put(URL, url);
			save(name, values);
		}
	}

	/** A URL connection without web service security policy. */
	private record URLConnection(String name, String url) implements IURLConnection {
		@Override
		public String getName() { return name; }

		@Override
		public String getURL() { return url; }

		@Override
		public ISecurity getSecurity() { return () -> null; }
	}

	/** The login connection of a URL connection, read from its keys and values. */
	private class Login implements ITypedDescribable {
		final String name;
		final Map<String, String> values;

		Login(String name, Map<String, String> values) {
			this.name = name;
			this.values = values;
		}

		@Override
		public IDescriptor getDescriptor() { return new BasicDescriptor(name, values.get(URL), null); }

		@Override
		public IDescriptor getTypeDescriptor() {
			return new BasicDescriptor(BASIC.equals(values.get(LOGIN)) ? "HTTP Basic" : "OAuth2", null, null); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public String getLogoutURL() { return values.get("logoutURL"); } //$NON-NLS-1$

		public boolean isIncludeBasicAuthHeader() { return Boolean.parseBoolean(values.get(INCLUDE_BASIC)); }

		public Map<String, String> getCustomAuthHeaders() {
			Map<String, String> headers = new LinkedHashMap<>();
			values.forEach((key, value) -> {
				if (key.startsWith(HEADER)) {
					headers.put(key.substring(HEADER.length()), value);
				}
			});
			return headers;
		}
	}

	private final class BasicLogin extends Login implements IHTTPBasicConnection {
		BasicLogin(String name, Map<String, String> values) {
			super(name, values);
		}

		@Override
		public String getLoginURL() { return values.get("loginURL"); } //$NON-NLS-1$

		@Override
		public void setCustomAuthHeaders(Map<String, String> customAuthHeaders) {
			Map<String, String> newValues = new TreeMap<>(values);
			newValues.keySet().removeIf(key -> key.startsWith(HEADER));
			customAuthHeaders.forEach((key, value) -> put(newValues, HEADER + key, value));
			try {
				save(name, newValues);
			} catch (CoreException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private final class OAuth2Login extends Login implements IOAuth2Connection {
		OAuth2Login(String name, Map<String, String> values) {
			super(name, values);
		}

		@Override
		public GrantType getGrantType() {
			String grantType = values.get(GRANT_TYPE);
			return grantType != null ? GrantType.valueOf(grantType.toUpperCase(Locale.ROOT)) : null;
		}

		@Override
		public String getClientId() { return values.get("clientId"); } //$NON-NLS-1$

		@Override
		public String getClientSecret() { return values.get("clientSecret"); } //$NON-NLS-1$

		@Override
		public String getAuthorizationEndpoint() { return values.get("authorizationEndpoint"); } //$NON-NLS-1$

		@Override
		public String getTokenEndpoint() { return values.get("tokenEndpoint"); } //$NON-NLS-1$

		@Override
		public String getRedirectEndpoint() { return values.get("redirectEndpoint"); } //$NON-NLS-1$

		@Override
		public Collection<String> getScopes() {
			String scopes = values.get("scopes"); //$NON-NLS-1$
			return scopes != null ? Arrays.asList(scopes.trim().split("[\\s,]+")) : Collections.emptyList(); //$NON-NLS-1$
		}

		@Override
		public String getMultiTenantHeaderName() { return values.get("multiTenantHeader"); } //$NON-NLS-1$
	}
}
