/*
 * Holds the localized texts of the REST service context and its commands. When the class is first
 * loaded, NLS fills each public static String field from the message bundle named after this
 * class.
 */
package oracle.eclipse.tools.vbundle.rest.context;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the REST service context and its commands.
 */
class Messages extends NLS {
	/**
	 * Each field name is a key of the bundle, so renaming a field needs the same rename in the
	 * properties file.
	 */
	public static String childrenValidation;
	public static String domainDefaultName;
	public static String emptyAddress;
	public static String emptyInferenceResult;
	public static String generatorNoRootObject;
	public static String importClientDataCommandLabel;
	public static String importRESTDataCommandLabel;
	public static String invalidDomain;
	public static String invalidFileNoRoot;
	public static String invalidProjectForFile;
	public static String invalidRoot;
	public static String invalidRootPath;
	public static String notMatchingRootPath;
	public static String nullInfereenceResult;
	public static String nullRequest;
	public static String outputNoClientObject;
	public static String outputNoTypeInferencer;
	public static String rootDefaultName;
	public static String unableToReverChanges;
	public static String unknownObject;
	public static String noProperty;
	public static String createObjectCommandLabel;
	public static String cannotCreate;
	public static String deleteObjectCommandLabel;
	public static String deleteObjectsCommandLabel;
	public static String cannotDelete;

	static {
		NLS.initializeMessages(Messages.class.getName(), Messages.class);
	}
}
