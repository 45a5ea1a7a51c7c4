/*
 * Holds the localized strings for this package's labels, dialog titles, messages and command
 * names. The static block has NLS load a properties bundle whose base name is the fully qualified
 * class name. NLS assigns each entry to the public static field with the same name.
 */
package oracle.eclipse.tools.ide.ui.rest.util;

import org.eclipse.osgi.util.NLS;

/**
 * Package-private, so only classes in this package, such as BodyInputViewer, read these strings.
 */
class Messages extends NLS {
	/**
	 * A field name must match a key in the bundle. Renaming one side alone leaves the field with
	 * NLS's missing-message text.
	 */
	public static String nameLabel;
	public static String valueLabel;
	public static String nameMustBeSet;
	public static String header;
	public static String queryParameter;
	public static String bodyParameter;
	public static String composePathToolTipText;
	public static String composePathTitle;
	public static String composePathMessage;
	public static String segmentsLabel;
	public static String queryLabel;
	public static String fragmentLabel;
	public static String showAsListLabel;
	public static String showAsListCommand;
	public static String setBodyCommand;
	public static String headerAddTitle;
	public static String headerAddMessage;
	public static String headerEditTitle;
	public static String queryParameterAddTitle;
	public static String queryParameterAddMessage;
	public static String queryParameterEditTitle;
	public static String bodyParameterAddTitle;
	public static String bodyParameterAddMessage;
	public static String bodyParameterEditTitle;
	public static String representationAddTitle;
	public static String representationAddMessage;
	public static String representationEditTitle;
	public static String representation;
	public static String typeLabel;
	public static String dataTypeLabel;
	public static String multipleLabel;
	public static String excludedAttribute;
	public static String requestInputCommandLabel;
	public static String requestOutputCommandLabel;
	public static String headersLabel;
	public static String representationLabel;
	public static String headersTabLabel;
	public static String representationTabLabel;
	public static String selectAttributesLabel;
	public static String allAttributes;
	public static String editConnection;
	public static String useConnection;
	public static String gotoDataType;
	public static String queryParamVariables;

	static {
		// Runs once when the class is first used, so the fields are filled before any code reads
		// them.
		NLS.initializeMessages(Messages.class.getName(), Messages.class);
	}
}
