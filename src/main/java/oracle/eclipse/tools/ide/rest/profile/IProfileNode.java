package oracle.eclipse.tools.ide.rest.profile;

import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;

/**
 * Nodes are the most primitive object for operating on profiles. Every node
 * is stored inside its profile (reference can be queried for via the {@link #getProfile()}
 * method).
 *
 */
public interface IProfileNode extends IRESTObjectChild
{
    /**
     * @return The context this node "belongs" to.
     */
    public IRESTServiceContext getContext();
    
    /**
     * Returns the profile that encapsulates this node.
     */
    public IProfileNode getProfile();

    /**
     * @return The manager associated with this node.
     */
    public IProfileManager getManager();
}
