/*
 * Base for per-type decoration providers. Each one reports the REST object class it handles and
 * computes decoration handles for an object within a REST service context.
 * DelegatingDecorationProvider gathers the handles from all of them.
 */
package oracle.eclipse.tools.ide.rest.profile;

import java.util.List;

import oracle.eclipse.tools.adf.dtrt.ui.util.DecoratedImageManager;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;

/**
 * Abstract profile object decoration provider.
 *
 */
public abstract class AbstractProfileObjectDecorationProvider<T extends IRESTObject> {
	public abstract List<? extends DecoratedImageManager.DecorationHandle> computeDecorationHandles(
			final IRESTServiceContext context, final IRESTObject object);

	public abstract Class<T> getProfileObjectType();
}
