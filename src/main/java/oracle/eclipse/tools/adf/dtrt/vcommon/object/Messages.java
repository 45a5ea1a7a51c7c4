/*
 * Loads the localized strings of this package from its message bundle into the matching static
 * fields when the class initializes.
 */
package oracle.eclipse.tools.adf.dtrt.vcommon.object;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "oracle.eclipse.tools.adf.dtrt.vcommon.object.Messages"; //$NON-NLS-1$

	public static String required;
	public static String invalidValue;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
