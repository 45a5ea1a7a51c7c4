/*
 * Help context ids for the REST editors, applied to controls through the workbench help system.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import java.util.logging.Logger;

import oracle.eclipse.tools.rest.runtime.util.RuntimeUtil;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

enum HelpContext {
    RESTAPI_EDITOR("RESTAPIEditor"),
    RESTCLIENT_EDITOR("RESTClientEditor"),
    ;
    private static final Logger LOGGER = Logger.getLogger(HelpContext.class.getName());
    private String id;

    HelpContext(String id) {
        // Each id is the fixed prefix plus the constant's suffix, so RESTAPI_EDITOR becomes
        // oracle.eclipse.tools.rest.ide.RESTAPIEditor.
        this.id = new StringBuilder().append("oracle.eclipse.tools.rest.ide.").append(id).toString(); //$NON-NLS-1$
    }

    public String getId() {
        return id;
    }

    public void apply(Control control) {
        try {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(control, getId());
        } catch (Exception e) {
            RuntimeUtil.logIgnoredException(LOGGER, e);
        }
    }
}
