/*
 * Holds the localized UI strings of this package. Eclipse NLS fills each public static String
 * field from the properties bundle whose base name is this class's fully qualified name, matching
 * fields to keys by name.
 */
package oracle.eclipse.tools.vbundle.ui.rest;

import org.eclipse.osgi.util.NLS;

/**
 * Package-private, so only code in this package reads these strings; UniqueIndexObject uses a
 * different Messages class from its own package. The static initializer runs on first use of the
 * class, so every field is filled before any of them is read.
 */
class Messages extends NLS {

    /**
     * Fields must stay public, static and non-final so NLS can assign them by reflection. A field
     * whose name matches no key gets NLS's missing-message placeholder text rather than null.
     */
    public static String requests;
    public static String inputLabel;
    public static String outputLabel;
    public static String attributes;
    public static String selectDataTypeTitle;
    public static String selectDataTypeMessage;
    public static String selectNoDataTypeMessage;
    public static String uniqueIndexes;
    public static String addUniqueIndexDialogTitle;
    public static String addUniqueIndexDialogMessage;
    public static String deleteUniqueIndexDialogTitle;
    public static String deleteUniqueIndexDialogMessage;
    public static String yesButtonLabel;
    public static String noButtonLabel;
    public static String editUniqueIndexDialogTitle;
    public static String editUniqueIndexDialogMessage;
    public static String editUniqueIndex;
    public static String addUniqueIndexAttributes;
    public static String uniqueIndexAttribute;
    public static String uniqueIndexAttributes;
    public static String unknownObjectMessage;
    public static String uniqueIndexEmptyMessage;
    public static String uniqueIndexDuplicateMessage;
    public static String uniqueIndexOnlyLocalAttribute;
    public static String uniqueIndexOnlySimpleTypeAttribute;
    public static String attributeDialogDefaultTitle;
    public static String attributeDialogDefaultMessage;
    public static String attributeDialogDefaultSelectAllLabel;
    public static String attributeDialogDefaultSelectNoneLabel;
    public static String representationUsage;
    public static String noRepresentations;
    public static String representationsForInput;
    public static String representationForInput;
    public static String uniqueIndexUsage;
    public static String noUniqueIndexes;
    public static String uniqueIndexForInput;
    public static String uniqueIndexesForInput;

    /**
     * The blank-line grouping is cosmetic; NLS loads every field the same way.
     */
    public static String variables;
    public static String variablesTooltip;
    public static String defaultVarTypeLabel;
    public static String editTypeDialogTitle;
    public static String editTypeDialogMessage;
    public static String varTypeLabel;
    public static String dupVarsRequireDefault;
    public static String commandVariableTypeLabel;

    public static String editConnection;
    public static String useConnection;

    public static String artifactProfilesLabel;

    public static String queryParametersLabel;

    static {
        // initialize resource bundle
        NLS.initializeMessages(Messages.class.getName(), Messages.class);
    }

}
