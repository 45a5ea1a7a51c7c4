package oracle.eclipse.tools.ide.ui.rest.providers;

import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;

/**
 * Artifact profiles tree: the profiles node, the profiles and their manager-built nodes.
 */
public class ArtifactProfilesContentProvider extends RESTObjectContentProvider {
    @Override
    protected IRESTObject getRoot(IRESTServiceContext context) {
        return context.getProfilesRoot();
    }
}
