/*
 * Localized strings for the REST object classes, loaded by NLS into the static fields from the
 * bundle named after this class.
 */
package oracle.eclipse.tools.vbundle.rest.object;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
  public static String requests;
  public static String requestTooltipText;

  public static String name;
  public static String nameLabel;

  public static String description;
  public static String descriptionLabel;

  static {
    initializeMessages(Messages.class.getName(), Messages.class);
  }

}
