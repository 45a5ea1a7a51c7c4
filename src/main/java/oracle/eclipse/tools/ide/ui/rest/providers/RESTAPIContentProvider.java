package oracle.eclipse.tools.ide.ui.rest.providers;

import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;

/**
 * REST API tree: the root, its paths, request folders and requests.
 */
public class RESTAPIContentProvider extends RESTObjectContentProvider {
    @Override
    protected IRESTObject getRoot(IRESTServiceContext context) {
        return context.getRoot();
    }
}
