package oracle.eclipse.tools.impl.ide.rest;

/**
 * This class holds the constants for the Eclipse bundle.
 */
public class RESTIDEBundle {
    /**
     * The bundle's full symbolic name (that should be the same as the plug-in ID).
     */
    public static final String ID = "oracle.eclipse.tools.rest.ide";
}
