/*
 * Holds this package's localized strings as static fields, which NLS fills from the properties
 * bundle when the class loads, matching each field to the key with the same name.
 */
package oracle.eclipse.tools.adf.dtrt.ui.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the bundle whose keys must match the field names below.
	 */
	private static final String BUNDLE_NAME = "oracle.eclipse.tools.adf.dtrt.ui.util.Messages"; //$NON-NLS-1$

	public static String errorTitle;
	public static String errorMessage;
	public static String wordWrap;
	public static String actionAdd;
	public static String actionEdit;
	public static String actionDelete;
	public static String actionBrowse;
	public static String actionMoveUp;
	public static String actionMoveDown;
	public static String invalidValue;
	public static String workspaceFile;
	public static String externalFile;
	public static String browse;
	public static String selectWorkspaceFile;
	public static String noFileSelected;
	public static String editCommandLabel;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
