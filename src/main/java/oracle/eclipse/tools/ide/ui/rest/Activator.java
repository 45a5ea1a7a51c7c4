package oracle.eclipse.tools.ide.ui.rest;

import oracle.eclipse.tools.impl.ide.rest.RESTIDEBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator: the shared instance, its preference store and dialog settings.
 */
public class Activator extends AbstractUIPlugin {
    public static final String PLUGIN_ID = RESTIDEBundle.ID;

    private static Activator plugin;

    @Override
    public void start(BundleContext context) throws Exception {
	super.start(context);
	plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
	plugin = null;
	super.stop(context);
    }

    /**
     * @return the shared instance
     */
    public static Activator getDefault() {
	return plugin;
    }
}
