package oracle.eclipse.tools.ide.ui.rest.providers;

import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;

/**
 * Data types tree: the domain, its types and their attributes.
 */
public class DataTypesContentProvider extends RESTObjectContentProvider {
    @Override
    protected IRESTObject getRoot(IRESTServiceContext context) {
        return context.getDomain();
    }
}
