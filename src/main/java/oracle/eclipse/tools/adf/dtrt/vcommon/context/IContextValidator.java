/*
 * Validates one object at a time under a progress monitor and returns its status; as an
 * IDisposable, it holds resources until disposed.
 */
package oracle.eclipse.tools.adf.dtrt.vcommon.context;

import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.IDisposable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Validates the objects of a context.
 */
public interface IContextValidator extends IDisposable {
	/**
	 * Declared to throw any Exception, so callers must handle a failed validation separately from
	 * the status it returns.
	 */
	IStatus validate(IObject object, IProgressMonitor monitor) throws Exception;
}
