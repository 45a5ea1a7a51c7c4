package oracle.eclipse.tools.rest.runtime.client;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * The response of an HTTP request sent by the REST client.
 */
public interface ResponseObject {
    /** @return the status code, a value &lt;= 0 when there is no status. */
    int getStatusCode();

    /** @return the reason phrase, or <code>null</code>. */
    String getStatusReason();

    /** @return the headers, never <code>null</code>; the <code>null</code> key holds the status line. */
    Map<String, List<String>> getHeaders();

    /** @return a <code>String</code> for text, <code>byte[]</code> for binary content, or <code>null</code>. */
    Object getEntity();

    boolean hasEntity();

    /** @return <code>true</code> when the entity is held in a buffer rather than given as value. */
    boolean isBufferedEntity();

    /** @return the <code>Location</code> header, or <code>null</code>. */
    URI getLocation();

    /** @return the URI the request was sent to, or <code>null</code>. */
    URI getRequestURI();

    /** @return the media types of the entity, in the form of <code>ClientUtil.getMediaType</code>, or <code>null</code>. */
    String[] getMediaType();
}
