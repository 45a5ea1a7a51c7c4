package oracle.eclipse.tools.rest.raml;

/**
 * The HTTP methods a RAML resource may declare.
 */
public enum MethodType {
	GET, POST, PUT, DELETE, HEAD, OPTIONS, PATCH, TRACE, CONNECT
}
