/*
 * Holds localized UI strings, which NLS fills from the bundle named after this class.
 */
package oracle.eclipse.tools.ide.ui.rest.contenttypehandler;

import org.eclipse.osgi.util.NLS;

class Messages
  extends NLS {

  static {
    NLS.initializeMessages(Messages.class.getName(), Messages.class);
  }

  public static String contentType;
}
