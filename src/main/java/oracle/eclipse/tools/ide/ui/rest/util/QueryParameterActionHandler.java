/*
 * Fits the generic pair handler to the query parameters of a request. It ties the inherited
 * request handling to the request's query parameter feature and makes the dialog create
 * QueryParameter instances. It also unwraps DescribableQueryParameter rows, so edit, delete and
 * move act on the underlying QueryParameter.
 */
package oracle.eclipse.tools.ide.ui.rest.util;

import java.util.function.Supplier;

import oracle.eclipse.tools.common.NameValuePair;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.util.DescribableQueryParameter;
import oracle.eclipse.tools.rest.api.APIFactory;
import oracle.eclipse.tools.rest.api.APIPackage;
import oracle.eclipse.tools.rest.api.QueryParameter;

/**
 *  The {@code QueryParameterActionHandler} is responsible for handling the query parameter viewer
 *  actions to be performed by the control.
 */
public class QueryParameterActionHandler extends RequestNameValueActionHandler {
	
	/**
	 *  Creates a new {@code QueryParameterActionHandler}.
	 *  
	 *  @param context The {@link IRESTServiceContext} to initialize the handler with.
	 */
	public QueryParameterActionHandler(IRESTServiceContext context) {
		// The feature names the request list the inherited handler changes.
		super(context, APIPackage.Literals.REQUEST__QUERY_PARAMETERS);
		setExecuteActionCommand(true);
	}
	
	/* (non-Javadoc)
	 *	@see oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl.NameValuePairActionHandler#toNameValuePair(java.lang.Object)
	 */
	@Override
	protected QueryParameter toNameValuePair(Object viewerObject) {
		// Rows may be plain QueryParameter objects or DescribableQueryParameter wrappers, whose
		// decorated object is returned; anything else, null included, yields null.
		return (viewerObject instanceof QueryParameter) ? (QueryParameter)viewerObject : 
			   (viewerObject instanceof DescribableQueryParameter)
				   ? ((DescribableQueryParameter)viewerObject).getDecoratedObject()
				   : null;
	}
	
	/* (non-Javadoc)
	 *	@see oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl.NameValuePairActionHandler#getNameValuePairFactory()
	 */
	@Override
	protected Supplier<? extends NameValuePair> getNameValuePairFactory() {
		// The dialog's new pair is a QueryParameter from APIFactory instead of a generic
		// CommonFactory pair.
		return () -> APIFactory.eINSTANCE.createQueryParameter();
	}
	
}
