package oracle.eclipse.tools.rest.runtime.client;

import java.util.Collection;

/**
 * A runtime HTTP request, seen through its query parameters.
 */
public interface RequestObject {
    Collection<?> getQueryParameters();
}
