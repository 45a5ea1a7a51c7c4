/*
 * NLS string holder: the static initializer fills each public static String field from the bundle
 * named by this class's fully qualified name, once, when the class loads.
 */
package oracle.eclipse.tools.vbundle.rest.object.type;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {

	static {
		// Fields are matched to bundle keys by name, so renaming a field means renaming its key as
		// well.
		initializeMessages(Messages.class.getName(),
				Messages.class);
	}

	public static String domainType;
	public static String simpleType;
	public static String complexType;
	public static String attributeType;
	public static String uniqueIndexType;
	
	public static String multiple;
	public static String multipleLabel;
	
	public static String exclude;
	public static String excludeLabel;
	
	public static String ordered;
	public static String orderedLabel;
	
	public static String required;
	public static String requiredLabel;
	
	public static String unique;
	public static String uniqueLabel;
	
	public static String type;
	public static String typeLabel;
	
	public static String invalidType;
	
	public static String emptyUniqueIndexLabel;
}
