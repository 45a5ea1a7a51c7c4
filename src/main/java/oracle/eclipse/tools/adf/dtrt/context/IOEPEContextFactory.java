package oracle.eclipse.tools.adf.dtrt.context;

import org.eclipse.core.resources.IResource;

/**
 * Creates the contexts of one implementation.
 */
public interface IOEPEContextFactory {
	/**
	 * @return a new, uninitialized context, or <code>null</code> if this factory does not serve the type or the
	 *         resource's project cannot host it
	 */
	IOEPEContext createContext(IResource resource, Class<? extends IOEPEContext> type);
}
