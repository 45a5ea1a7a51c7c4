package oracle.eclipse.tools.adf.dtrt.context;

import oracle.eclipse.tools.adf.dtrt.util.IDisposable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A design-time context: the model of a resource, created by
 * {@link oracle.eclipse.tools.adf.dtrt.util.DTRTUtil#createContext DTRTUtil.createContext}.
 */
public interface IOEPEContext extends IDisposable {
	boolean isInitialized();

	/**
	 * Discards the in-memory state and reloads it.
	 *
	 * @return <code>true</code> if the context was reset
	 */
	boolean reset(IProgressMonitor monitor) throws InterruptedException, CoreException;

	void addListener(IContextListener listener);

	void removeListener(IContextListener listener);

	@Override
	void dispose();

	boolean isDisposed();
}
