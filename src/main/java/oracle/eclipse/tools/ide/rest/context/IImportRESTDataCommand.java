/*
 * A context command holding one RESTServiceModelGenerator through a plain setter and getter pair.
 */
package oracle.eclipse.tools.ide.rest.context;

import oracle.eclipse.tools.adf.dtrt.context.command.IContextCommand;
import oracle.eclipse.tools.rest.gen.RESTServiceModelGenerator;

public interface IImportRESTDataCommand extends IContextCommand {
	void setRESTServiceModelGenerator(RESTServiceModelGenerator restServiceModelGenerator);

	RESTServiceModelGenerator getRESTServiceModelGenerator();
}
