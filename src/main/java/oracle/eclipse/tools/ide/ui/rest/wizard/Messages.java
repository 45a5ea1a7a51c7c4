/*
 * Holds the wizard's localized message strings, which NLS fills into the public static fields from
 * the resource bundle named after this class.
 */
package oracle.eclipse.tools.ide.ui.rest.wizard;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
    public static String restServiceFileName;
    public static String unsupportedProject;
    public static String invalidExtension;
    public static String NewRESTServiceWizard_error_mafProjectMissing;   

    static {
        // initialize resource bundle
        NLS.initializeMessages( Messages.class.getName(), Messages.class );
    }
}
