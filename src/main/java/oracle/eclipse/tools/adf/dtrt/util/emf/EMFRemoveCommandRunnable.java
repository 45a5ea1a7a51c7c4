/*
 * Removes values from a many-valued EMF feature and records each removed value under its former
 * index, so undo can put every value back where it was.
 */
package oracle.eclipse.tools.adf.dtrt.util.emf;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import oracle.eclipse.tools.adf.dtrt.vcommon.command.Messages;

import org.eclipse.emf.common.util.EList;

/**
 * Removes the value, the values, or the element at the value index from a many-valued feature.
 */
public class EMFRemoveCommandRunnable extends EMFCommandRunnable {
	private Object[] values;
	/**
	 * Keyed by the index a value had before removal and sorted ascending, so undo reinserts in
	 * that order; e.g. removing indexes 1 and 3 from [a,b,c,d] leaves [a,c], and inserting b at 1
	 * then d at 3 restores [a,b,c,d].
	 */
	private final TreeMap<Integer, Object> removed = new TreeMap<>();

	public EMFRemoveCommandRunnable setValues(Object[] values) {
		this.values = values;
		return this;
	}

	@Override
	public String getLabel() {
		return Messages.bind(Messages.removeCommandLabel, getFeatureLabel());
	}

	@Override
	protected void execute() {
		EList<Object> list = getList();
		removed.clear();
		// Removal by position is used only when neither values nor a single value were given;
		// otherwise each value is looked up, and values absent from the list are skipped.
		if (values == null && !isValueSet() && getValueIndex() >= 0) {
			removed.put(getValueIndex(), list.get(getValueIndex()));
		} else {
			for (Object value : values != null ? Arrays.asList(values) : Arrays.asList(getValue())) {
				// indexOf gives the first occurrence, so a value listed twice maps to one key and
				// is removed once.
				int index = list.indexOf(value);
				if (index >= 0) {
					removed.put(index, value);
				}
			}
		}
		// from the end, so that the recorded indexes stay valid
		for (Integer index : removed.descendingKeySet()) {
			list.remove(index.intValue());
		}
		removed.values().forEach(this::addAffectedObject);
	}

	@Override
	protected void undo() {
		EList<Object> list = getList();
		for (Map.Entry<Integer, Object> entry : removed.entrySet()) {
			list.add(entry.getKey(), entry.getValue());
		}
	}
}
