/*
 * Holds the page's localized strings: when the class loads, NLS fills each public static field
 * from the bundle entry of the same name.
 */
package oracle.eclipse.tools.common.ui.wizards;

import org.eclipse.osgi.util.NLS;

final class Messages extends NLS {
    private static final String BUNDLE_NAME = "oracle.eclipse.tools.common.ui.wizards.Messages"; //$NON-NLS-1$

    public static String containerLabel;
    public static String fileNameLabel;
    public static String noContainer;
    public static String noFileName;
    public static String fileExists;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
