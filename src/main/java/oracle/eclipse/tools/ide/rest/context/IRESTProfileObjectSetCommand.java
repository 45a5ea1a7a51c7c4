package oracle.eclipse.tools.ide.rest.context;

import oracle.eclipse.tools.adf.dtrt.context.command.ISetCommand;

/**
 * REST profile object set-command.
 *
 */
public interface IRESTProfileObjectSetCommand extends ISetCommand {}
