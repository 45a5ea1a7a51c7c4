package oracle.eclipse.tools.util.rest.client.security;

import java.net.http.HttpClient;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * How the REST client signs in. Compared by value; {@link #copy()} gives an equal deep copy.
 */
public abstract class AuthenticationInformation implements Cloneable {
    static final String PLUGIN_ID = "oracle.eclipse.tools.rest.ide"; //$NON-NLS-1$
    private Map<String, Object> data = new LinkedHashMap<>();

    /** @return the display name. */
    public abstract String getName();

    /** @return OK, or an error naming what is missing. */
    public abstract IStatus validate();

    /**
     * Computes the headers that authenticate a request, signing in first when needed.
     * 
     * @param client
     *        The client for any sign-in request.
     * @param monitor
     *        The progress monitor, may be <code>null</code>.
     * @return the headers to add to the request.
     * @throws InterruptedException
     *         When the sign-in is canceled.
     */
    public abstract Map<String, String> computeHeaders(HttpClient client, IProgressMonitor monitor) throws Exception;

    /** @return the values compared by {@link #equals(Object)}. */
    protected List<Object> values() {
        return List.of(data);
    }

    public void setData(String key, Object value) {
        if (value == null) {
            data.remove(key);
        }
        else {
            data.put(key, value);
        }
    }

    public Object getData(String key) {
        return data.get(key);
    }

    /** Releases held state. */
    public void dispose() {
        data.clear();
    }

    public AuthenticationInformation copy() {
        try {
            AuthenticationInformation copy = (AuthenticationInformation) clone();
            copy.data = new LinkedHashMap<>(data);
            // Map values (the custom headers) are copied too, so that editing the copy leaves this object unchanged.
            copy.data.replaceAll((k, v) -> v instanceof Map ? new HashMap<>((Map<?, ?>) v) : v);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && values().equals(((AuthenticationInformation) obj).values());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), values());
    }

    static IStatus error(String message) {
        return new Status(IStatus.ERROR, PLUGIN_ID, message);
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
