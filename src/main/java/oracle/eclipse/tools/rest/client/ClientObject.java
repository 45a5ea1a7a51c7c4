package oracle.eclipse.tools.rest.client;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import oracle.eclipse.tools.rest.api.QueryParameter;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;

/**
 * What the REST client sends: an address (an http(s) URL, a connection URI, possibly with <code>{var}</code> templates) and a
 * request (method, headers, query parameters, input) that is not part of the API model.
 */
public class ClientObject {
    private String address;
    private Request request;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * @return the address followed by the request's query parameters, or <code>null</code> when there is no address. Names and
     *         values are percent-encoded, <code>{var}</code> templates are kept.
     */
    public String computeFullAddress() {
        if (StringUtil.isEmpty(address)) {
            return null;
        }
        // The query parameters go before a fragment.
        int hash = address.indexOf('#');
        StringBuilder sb = new StringBuilder(hash < 0 ? address : address.substring(0, hash));
        if (request != null) {
            char separator = sb.indexOf("?") < 0 ? '?' : '&'; //$NON-NLS-1$
            for (QueryParameter parameter : request.getQueryParameters()) {
                if (StringUtil.isNotEmpty(parameter.getName())) {
                    sb.append(separator).append(encode(parameter.getName()));
                    if (parameter.getValue() != null) {
                        sb.append('=').append(encode(parameter.getValue()));
                    }
                    separator = '&';
                }
            }
        }
        return hash < 0 ? sb.toString() : sb.append(address.substring(hash)).toString();
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("%7B", "{").replace("%7D", "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }
}
