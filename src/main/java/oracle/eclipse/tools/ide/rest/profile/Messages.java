/*
 * Holds the localized strings for this package. The static initializer has NLS fill each public
 * static String field from the bundle named by BUNDLE_NAME, matching field names to keys.
 */
package oracle.eclipse.tools.ide.rest.profile;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "oracle.eclipse.tools.ide.rest.profile.messages"; //$NON-NLS-1$
    
    public static String profileDescriptorDescription;
    public static String profileDescriptorLabel;

    public static String profilesLabel;
    public static String profilesDescription;

    public static String profileName;
    public static String nameLabel;
    public static String profileDescription;
    public static String descriptionLabel;

    public static String nonUniqueName;
    public static String blankName;
    
    /**
     * This must run before any field is read, or the fields stay null.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() { }
}
