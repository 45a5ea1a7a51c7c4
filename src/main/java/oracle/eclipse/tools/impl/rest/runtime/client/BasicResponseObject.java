/*
 * Holds the parts of an HTTP response (status code and reason, headers, entity, location, request
 * URI and media type) as plain fields that setters fill and the ResponseObject getters return
 * unchanged. The entity is stored together with the raw bytes it was read from, and both feed
 * hasEntity.
 */
package oracle.eclipse.tools.impl.rest.runtime.client;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.rest.runtime.client.ResponseObject;

/**
 * Plain mutable {@link ResponseObject}.
 */
public class BasicResponseObject implements ResponseObject {
    private int statusCode;
    private String statusReason;
    /**
     * Insertion-ordered and final; getHeaders returns this same map and there is no setter, so
     * callers fill the headers by adding to it.
     */
    private final Map<String, List<String>> headers = new LinkedHashMap<>();
    private byte[] rawEntity;
    private Object entity;
    private URI location;
    private URI requestURI;
    private String[] mediaType;

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String getStatusReason() {
        return statusReason;
    }

    public void setStatusReason(String statusReason) {
        this.statusReason = statusReason;
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    @Override
    public Object getEntity() {
        return entity;
    }

    /**
     * @param raw
     *        The bytes the entity was read from, or <code>null</code>.
     * @param entity
     *        The entity: a <code>String</code>, <code>byte[]</code> or <code>null</code>.
     */
    public void setEntity(byte[] raw, Object entity) {
        this.rawEntity = raw;
        this.entity = entity;
    }

    @Override
    public boolean hasEntity() {
        // && binds before ||, so an entity counts when the value is non-null or the raw bytes are
        // non-empty: setEntity(new byte[0], null) gives false, setEntity(null, "") gives true.
        return entity != null || rawEntity != null && rawEntity.length > 0;
    }

    @Override
    public boolean isBufferedEntity() {
        // The entity is always read in full and given as value.
        return false;
    }

    @Override
    public URI getLocation() {
        return location;
    }

    public void setLocation(URI location) {
        this.location = location;
    }

    @Override
    public URI getRequestURI() {
        return requestURI;
    }

    public void setRequestURI(URI requestURI) {
        this.requestURI = requestURI;
    }

    @Override
    public String[] getMediaType() {
        return mediaType;
    }

    public void setMediaType(String[] mediaType) {
        this.mediaType = mediaType;
    }
}
