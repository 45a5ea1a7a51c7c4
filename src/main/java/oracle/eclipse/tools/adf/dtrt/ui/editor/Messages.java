/*
 * Holds the editor's localized UI strings. When the class loads, NLS.initializeMessages fills each
 * public static String field from the properties bundle named by BUNDLE_NAME, matching each bundle
 * key to the field of the same name.
 */
package oracle.eclipse.tools.adf.dtrt.ui.editor;

import org.eclipse.osgi.util.NLS;

final class Messages extends NLS {
    private static final String BUNDLE_NAME = "oracle.eclipse.tools.adf.dtrt.ui.editor.Messages"; //$NON-NLS-1$

    public static String noFileInput;
    public static String noContext;
    public static String undo;
    public static String redo;
    public static String newObject;
    public static String delete;
    public static String moveUp;
    public static String moveDown;
    public static String openAsText;
    public static String saveAsMessage;
    public static String fileName;
    public static String overwriteTitle;
    public static String overwriteMessage;
    public static String fileChangedTitle;
    public static String fileChangedMessage;
    public static String conflictTitle;
    public static String conflictMessage;

    static {
        // Runs once, at class initialization, so every field is assigned before any code can read
        // it.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
