/*
 * Loads this package's localized strings from the Messages bundle into the public static fields,
 * matching keys to field names, when the class is first used.
 */
package oracle.eclipse.tools.adf.dtrt.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "oracle.eclipse.tools.adf.dtrt.util.Messages"; //$NON-NLS-1$

	public static String setCommandLabel;
	public static String disposed;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
