/*
 * Describes a context command that is filled in two stages. setClientObjectData records a client
 * object, either a local PIC URI or an API-object match, a request name and a RequestOutputType.
 * setTypeData records parsed content, a DataTypeAnalyser and a flag. The getters read these values
 * back. Setters return the command itself so calls can be chained, and clone is narrowed to return
 * this interface type.
 */
package oracle.eclipse.tools.ide.rest.context;

import oracle.eclipse.tools.adf.dtrt.context.command.IContextCommand;
import oracle.eclipse.tools.rest.api.RequestOutputType;
import oracle.eclipse.tools.rest.client.ClientObject;
import oracle.eclipse.tools.util.rest.client.ClientUtil;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandler;
import oracle.eclipse.tools.util.type.inferencer.DataTypeAnalyser;

public interface IImportClientDataCommand extends IContextCommand {
	@Override
	IImportClientDataCommand clone();

	IImportClientDataCommand setClientObjectData(ClientObject clientObject, String localPICURI, String requestName,
			RequestOutputType requestOutputType);

	/**
	 * This overload takes a ClientUtil.APIObjectMatch, the same type that
	 * IRESTServiceContext.findAPIObject returns.
	 */
	IImportClientDataCommand setClientObjectData(ClientObject clientObject, ClientUtil.APIObjectMatch match,
			boolean deriveLocalPICURI, String requestName, RequestOutputType requestOutputType);

	ClientObject getClientObject();

	String getRootPath();

	ClientUtil.APIObjectMatch getAPIObjectMatch();

	boolean isCombinePaths();

	String getRequestName();

	RequestOutputType getRequestOutputType();

	IImportClientDataCommand setTypeData(ContentTypeHandler.Content<?> content, DataTypeAnalyser typeAnalyser,
			boolean addTypes);

	ContentTypeHandler.Content<?> getContent();

	DataTypeAnalyser getDataTypeAnalyser();

	boolean isMergeMatchingTypes();
}
