/*
 * Wraps a single CCombo listing labels for an enum's constants and converts between the combo text
 * and the constant. The constructor builds the label map once, optionally filtering constants and
 * taking labels from a function. createCCombo fills the combo from that map. setEnumConstant and
 * getEnumConstant then map in each direction. Before creation they do nothing or return null.
 */
package oracle.eclipse.tools.ide.ui.rest.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

public class EnumerationComboViewer<T extends Enum<T>> {
	private CCombo combo;
	private Map<T, String> labelMap;

	public EnumerationComboViewer(Class<T> enumerationClass) {
		this(enumerationClass, null);
	}

	public EnumerationComboViewer(Class<T> enumerationClass, Function<T, String> labelProvider) {
		this(enumerationClass, labelProvider, null);
	}

	public EnumerationComboViewer(Class<T> enumerationClass, Function<T, String> labelProvider,
			Predicate<T> supportedPredicate) {
		final T[] constants = enumerationClass.getEnumConstants();
		// EnumMap iterates in declaration order, so combo items follow the enum order and the
		// first label belongs to the first supported constant.
		labelMap = new EnumMap<T, String>(enumerationClass);
		for (T constant : constants) {
			if (supportedPredicate == null || supportedPredicate.test(constant)) {
				String label = labelProvider != null ? labelProvider.apply(constant) : constant.name();
				// A provider that returns null falls back to the constant's name.
				if (label == null) {
					label = constant.name();
				}
				labelMap.put(constant, label);
			}
		}
	}

	protected void dispose() {
		combo = null;
		labelMap.clear();
	}

	public CCombo createCCombo(Composite parent, int style) {
		if (getCombo() == null) {
			final CCombo combo = new CCombo(parent, style);
			for (String label : labelMap.values()) {
				combo.add(label);
			}
			combo.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					dispose();
				}
			});
			this.combo = combo;
			return combo;
		}
		throw new IllegalStateException("Cannot create more than one combo");
	}

	public CCombo getCombo() {
		return combo;
	}

	public void setEnumConstant(T constant) {
		if (getCombo() != null) {
			// A null constant selects the first label, which needs at least one supported constant
			// in the map.
			final String label = constant == null ? labelMap.values().iterator().next() : labelMap.get(constant);
			final int index = DTRTUtil.indexOf(getCombo().getItems(), label);
			// select is skipped when the label is not in the combo or is already selected.
			if (index >= 0 && index != getCombo().getSelectionIndex()) {
				getCombo().select(index);
			}
		}
	}

	public T getEnumConstant() {
		if (getCombo() != null) {
			final String text = getCombo().getText();
			// Matching is by text, so duplicate labels resolve to the earliest constant, and text
			// matching no label yields null.
			for (Map.Entry<T, String> entry : labelMap.entrySet()) {
				if (entry.getValue().equals(text)) {
					return entry.getKey();
				}
			}
		}
		return null;
	}
}
