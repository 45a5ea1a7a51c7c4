package oracle.eclipse.tools.adf.dtrt.ui.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * One row (label and field) per {@link Input}; the fields parse their text into typed values. Sends a
 * {@link SWT#Modify} event whenever a field changes.
 */
public class MultipleInputControl extends Composite {
	/**
	 * Checks all values together.
	 */
	@FunctionalInterface
	public interface IInputsValidator {
		/**
		 * @return null if the values are valid, otherwise the message to show
		 */
		String isValid(List<?> values);
	}

	/**
	 * Checks the value of one input.
	 */
	@FunctionalInterface
	public interface IInputValidator {
		String isValid(Object value);
	}

	@FunctionalInterface
	interface IParser<T> {
		T parse(String text) throws Exception;
	}

	/**
	 * A typed field; an empty text gives null.
	 */
	public static class Input<T> {
		private final IParser<T> parser;
		private String label;
		private T initialValue;
		private boolean restricted;
		private Iterable<String> values;
		private int style;
		private IInputValidator inputValidator;
		private Control control;

		private Input(IParser<T> parser) {
			this.parser = parser;
		}

		public static Input<String> createStringInput() {
			return new Input<>(s -> s);
		}

		public static Input<Boolean> createBooleanInput() {
			Input<Boolean> input = new Input<>(s -> {
				if (!"true".equalsIgnoreCase(s) && !"false".equalsIgnoreCase(s)) { //$NON-NLS-1$ //$NON-NLS-2$
					throw new IllegalArgumentException(s);
				}
				return Boolean.valueOf(s);
			});
			input.setValues(true, Arrays.asList("true", "false")); //$NON-NLS-1$ //$NON-NLS-2$
			return input;
		}

		public static Input<Character> createCharacterInput() {
			return new Input<>(s -> {
				if (s.length() != 1) {
					throw new IllegalArgumentException(s);
				}
				return s.charAt(0);
			});
		}

		public static Input<Byte> createByteInput() {
			return new Input<>(Byte::valueOf);
		}

		public static Input<Short> createShortInput() {
			return new Input<>(Short::valueOf);
		}

		public static Input<Integer> createIntegerInput() {
			return new Input<>(Integer::valueOf);
		}

		public static Input<Long> createLongInput() {
			return new Input<>(Long::valueOf);
		}

		public static Input<Float> createFloatInput() {
			return new Input<>(Float::valueOf);
		}

		public static Input<Double> createDoubleInput() {
			return new Input<>(Double::valueOf);
		}

		public static Input<BigInteger> createBigIntegerInput() {
			return new Input<>(BigInteger::new);
		}

		public static Input<BigDecimal> createBigDecimalInput() {
			return new Input<>(BigDecimal::new);
		}

		public static Input<URI> createURIInput() {
			return new Input<>(URI::new);
		}

		/**
		 * An ISO date (2024-01-31) or date-time (2024-01-31T10:15:30) in the default time zone.
		 */
		public static Input<Date> createDateInput() {
			return new Input<>(s -> Date.from((s.indexOf('T') >= 0 ? LocalDateTime.parse(s) : LocalDate.parse(s).atStartOfDay())
				.atZone(ZoneId.systemDefault()).toInstant()));
		}

		public static Input<LocalDateTime> createLocalDateTimeInput() {
			return new Input<>(LocalDateTime::parse);
		}

		public static Input<LocalDate> createLocalDateInput() {
			return new Input<>(LocalDate::parse);
		}

		public static Input<LocalTime> createLocalTimeInput() {
			return new Input<>(LocalTime::parse);
		}

		public Input<T> setLabel(String label) {
			this.label = label;
			return this;
		}

		public Input<T> setInitialValue(T initialValue) {
			this.initialValue = initialValue;
			return this;
		}

		/**
		 * @param restricted true to allow only the values, false to offer them as suggestions
		 */
		public void setValues(boolean restricted, Iterable<String> values) {
			this.restricted = restricted;
			this.values = values;
		}

		/**
		 * @param style added to the style of the field, e.g. {@link SWT#READ_ONLY}
		 */
		public void setStyle(int style) {
			this.style = style;
		}

		public void setInputValidator(IInputValidator inputValidator) {
			this.inputValidator = inputValidator;
		}

		private String getText() {
			return control instanceof Combo ? ((Combo)control).getText() : ((Text)control).getText();
		}

		T getValue() throws Exception {
			String text = getText();
			return text.isEmpty() ? null : parser.parse(text);
		}
	}

	private final List<Input<?>> inputs;
	private final IInputsValidator inputsValidator;

	public MultipleInputControl(Composite parent, List<Input<?>> inputs, IInputsValidator inputsValidator) {
		super(parent, SWT.NONE);
		this.inputs = inputs;
		this.inputsValidator = inputsValidator;
		setLayout(new GridLayout(2, false));
		for (Input<?> input : inputs) {
			new Label(this, SWT.NONE).setText(input.label != null ? input.label : ""); //$NON-NLS-1$
			String initialText = input.initialValue != null ? String.valueOf(input.initialValue) : ""; //$NON-NLS-1$
			if (input.values != null) {
				Combo combo = new Combo(this, SWT.DROP_DOWN | (input.restricted ? SWT.READ_ONLY : SWT.NONE) | input.style);
				input.values.forEach(combo::add);
				combo.setText(initialText);
				combo.addListener(SWT.Modify, e -> notifyListeners(SWT.Modify, null));
				input.control = combo;
			} else {
				Text text = new Text(this, SWT.SINGLE | SWT.BORDER | input.style);
				text.setText(initialText);
				text.addListener(SWT.Modify, e -> notifyListeners(SWT.Modify, null));
				input.control = text;
			}
			DTRTUIUtil.applyGrabHorizontallyGridData(input.control).widthHint = 300;
		}
	}

	/**
	 * @return null if every input and the inputs validator accept the values, otherwise the first message
	 */
	public String validate() {
		List<Object> values = new ArrayList<>();
		for (Input<?> input : inputs) {
			Object value;
			try {
				value = input.getValue();
			} catch (Exception e) {
				return NLS.bind(Messages.invalidValue, input.getText());
			}
			String message = input.inputValidator != null ? input.inputValidator.isValid(value) : null;
			if (message != null) {
				return message;
			}
			values.add(value);
		}
		return inputsValidator != null ? inputsValidator.isValid(values) : null;
	}

	/**
	 * @return the typed values in the order of the inputs; call when {@link #validate()} gives null
	 */
	public List<?> getValues() {
		List<Object> values = new ArrayList<>();
		for (Input<?> input : inputs) {
			try {
				values.add(input.getValue());
			} catch (Exception e) {
				values.add(null);
			}
		}
		return values;
	}
}
