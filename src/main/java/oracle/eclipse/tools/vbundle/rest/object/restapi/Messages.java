/*
 * Holds the localized strings for the REST API tree objects: type names, property names, widget
 * labels and the tooltip templates that the object classes read as static fields.
 */
package oracle.eclipse.tools.vbundle.rest.object.restapi;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
    static {
        // Runs once when the class loads and fills each public static String field from the
        // message bundle whose base name is this class's name, matching keys to field names; the
        // count and type templates are later filled in through NLS.bind.
        NLS.initializeMessages(Messages.class.getName(), Messages.class);
    }

    public static String rootType;
    public static String pathType;
    public static String requestType;
    public static String requests;
    public static String requestTooltipText;
    public static String httpMethod;
    public static String httpMethodLabel;
    public static String httpHeaders;
    public static String httpHeadersLabel;
    public static String queryParameter;
    public static String queryParameterLabel;
    public static String value;
    public static String valueLabel;
    public static String numberOfHeaders;
    public static String numberOfQueryParameters;
    public static String requestInputType;
    public static String requestOutputType;
}
