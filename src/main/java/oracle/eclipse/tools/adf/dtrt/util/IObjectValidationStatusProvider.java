package oracle.eclipse.tools.adf.dtrt.util;

import oracle.eclipse.tools.adf.dtrt.object.IObject;

import org.eclipse.core.runtime.IStatus;

/**
 * Gives the validation status shown for an object.
 */
public interface IObjectValidationStatusProvider {
	IStatus getValidationStatus(IObject object);
}
