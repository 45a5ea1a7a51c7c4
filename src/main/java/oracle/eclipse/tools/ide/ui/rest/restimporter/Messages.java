/*
 * Eclipse NLS message holder: when the class loads, each public static String field is filled from
 * the key of the same name in the Messages bundle. The private constructor prevents instances.
 */
package oracle.eclipse.tools.ide.ui.rest.restimporter;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME =
    "oracle.eclipse.tools.ide.ui.rest.restimporter.Messages"; //$NON-NLS-1$

  private Messages() {}

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  public static String DataTypeOptionsPage_desciption;
  public static String DataTypeOptionsPage_mergeCheckBoxText;
  public static String DataTypeOptionsPage_title;

}
