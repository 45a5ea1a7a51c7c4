/*
 * Holds the texts shown by the command package as public static strings. Eclipse NLS fills each
 * one when the class loads, from the bundle named after this class, using the field's name as the
 * key.
 */
package oracle.eclipse.tools.adf.dtrt.vcommon.command;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the framework commands.
 */
public class Messages extends NLS {
	public static String commandExecuted;
	public static String invalidOperation;
	public static String noRunnable;
	public static String noChanges;
	public static String noObject;
	public static String notMultiValued;
	public static String addCommandLabel;
	public static String removeCommandLabel;
	public static String moveCommandLabel;

	static {
		NLS.initializeMessages(Messages.class.getName(), Messages.class);
	}
}
