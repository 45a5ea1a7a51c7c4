/*
 * Holds the localized UI strings for the RAML import pages, wizard and importers as public static
 * fields. The static initializer calls NLS.initializeMessages once, when the class loads. That
 * call fills each field from the Messages properties bundle named by BUNDLE_NAME, matching field
 * names to keys. Other classes in the package then read the fields directly.
 */
package oracle.eclipse.tools.ide.ui.rest.raml;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
	/**
	 * Bundle base name that NLS resolves. It equals the class's own qualified name, so the
	 * properties file sits beside the class.
	 */
	private static final String BUNDLE_NAME = "oracle.eclipse.tools.ide.ui.rest.raml.Messages";

	public static String RAMLFileDataTypeImporter_RAMLFileDataTypeDescriptor_description;
	public static String RAMLFileDataTypeImporter_RAMLFileDataTypeDescriptor_name;
	public static String RAMLFileImporterWizard_errorCommandDescription;
	public static String RAMLFileImporterWizard_errorCommandTitle;
	public static String RAMLFileImporterWizard_importRAML;
	public static String RAMLFileRESTDescriptor_descriptor;
	public static String RAMLFileRESTDescriptor_name;
	public static String RAMLFileSelectionPage_browseButton;
	public static String RAMLFileSelectionPage_browseButtonTooltip;
	public static String RAMLFileSelectionPage_contentLabel;
	public static String RAMLFileSelectionPage_description;
	public static String RAMLFileSelectionPage_dialogDescription;
	public static String RAMLFileSelectionPage_dialogTitle;
	public static String RAMLFileSelectionPage_fileLabel;
	public static String RAMLFileSelectionPage_title;
	public static String RAMLResourceSelectionPage_conflictCreateButton;
	public static String RAMLResourceSelectionPage_conflictCreateButtonToolTip;
	public static String RAMLResourceSelectionPage_conflictLabel;
	public static String RAMLResourceSelectionPage_conflictMergeButton;
	public static String RAMLResourceSelectionPage_conflictMergeButtonToolTip;
	public static String RAMLResourceSelectionPage_conflictReplaceButton;
	public static String RAMLResourceSelectionPage_conflictReplaceButtonToolTip;
	public static String RAMLResourceSelectionPage_description;
	public static String RAMLResourceSelectionPage_error_selectOnePathOrRequest;
	public static String RAMLResourceSelectionPage_selectRAMLResourceLabel;
	public static String RAMLResourceSelectionPage_title;

	public static String RAMLTypeDescriptor;

	/**
	 * Used with NLS.bind, so its text takes the rejected charset name as argument {0}.
	 */
	public static String invalidCharacterSet;
	public static String inputDialogTitle;
	public static String inputDialogMessage;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class is only a holder of static fields and is never instantiated.
	 */
	private Messages() {
	}
}
