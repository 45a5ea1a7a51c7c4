/*
 * Holds localized strings as public static fields. When the class loads, NLS fills in each field
 * by its name from the resource bundle whose base name is this class's fully qualified name.
 */
package oracle.eclipse.tools.ide.rest.util;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings( "nls" )
class Messages extends NLS
{
	public static String nameTTT;

	public static String valueTTT;

	public static String typeTTT;

	public static String multipleTTT;

	public static String domainTTT;

	public static String address;

	public static String typeInstance;

	public static String nullInstance;

	public static String noType;

	public static String attributeTypeText;

	public static String multipleInstance;

	public static String numberOfChildren;

	public static String useAllAttributes;

	public static String setAuthenticationInformation;

	public static String commandStackIsNull;

	public static String commandOperationIsNull;

	public static String runnableIsDisposed;

	public static String objectNotSet;

	public static String pathObjectNotSet;

	/**
	 * The bundle is loaded in the static initializer so every field is set before any caller reads
	 * it, such as the labels and assertion messages of the command runnables.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages( Messages.class.getName( ),
				Messages.class );
	}
}
