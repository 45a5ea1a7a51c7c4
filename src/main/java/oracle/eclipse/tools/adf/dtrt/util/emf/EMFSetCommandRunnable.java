/*
 * Sets or unsets an EMF feature, or replaces one element of a many-valued feature, keeping the old
 * value and whether the feature was set, so undo can restore it.
 */
package oracle.eclipse.tools.adf.dtrt.util.emf;

import java.util.ArrayList;
import java.util.Collection;

import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;

/**
 * Sets the feature to the value, or replaces the element at the value index of a many-valued feature. Without a
 * value the feature is unset.
 */
public class EMFSetCommandRunnable extends EMFCommandRunnable {
	private Object oldValue;
	private boolean wasSet;

	@Override
	public String getLabel() {
		return DTRTUtil.getSetCommandLabel(getFeatureLabel());
	}

	@Override
	protected void execute() {
		if (getStructuralFeature().isMany() && getValueIndex() >= 0) {
			oldValue = getList().set(getValueIndex(), getValue());
		} else {
			Object current = getObject().eGet(getStructuralFeature());
			// A collection is copied because the live list changes with eSet, and undo would
			// otherwise write back the new contents.
			oldValue = current instanceof Collection ? new ArrayList<>((Collection<?>)current) : current;
			// Recorded so that undo unsets the feature, rather than writing its default back, when
			// the feature had not been set before.
			wasSet = getObject().eIsSet(getStructuralFeature());
			if (isValueSet()) {
				getObject().eSet(getStructuralFeature(), getValue());
			} else {
				getObject().eUnset(getStructuralFeature());
			}
		}
		addAffectedObject(getValue());
	}

	@Override
	protected void undo() {
		if (getStructuralFeature().isMany() && getValueIndex() >= 0) {
			getList().set(getValueIndex(), oldValue);
		} else if (wasSet) {
			getObject().eSet(getStructuralFeature(), oldValue);
		} else {
			getObject().eUnset(getStructuralFeature());
		}
	}
}
