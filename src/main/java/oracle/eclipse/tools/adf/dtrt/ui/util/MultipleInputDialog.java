package oracle.eclipse.tools.adf.dtrt.ui.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Asks for several typed values; the validators run on every change, and while one reports a message it is
 * shown and OK is disabled.
 */
public class MultipleInputDialog extends BaseDialog {
	private final List<MultipleInputControl.Input<?>> inputs = new ArrayList<>();
	private MultipleInputControl.IInputsValidator inputsValidator;
	private MultipleInputControl inputControl;
	private List<?> values = Collections.emptyList();

	public MultipleInputDialog(Shell shell, String title, String message) {
		super(shell, title, message);
	}

	public void addInput(MultipleInputControl.Input<?> input) {
		inputs.add(input);
	}

	public void setInputsValidator(MultipleInputControl.IInputsValidator inputsValidator) {
		this.inputsValidator = inputsValidator;
	}

	@Override
	protected void addControls(FormToolkit toolkit, Composite parent) {
		inputControl = new MultipleInputControl(parent, inputs, inputsValidator);
		DTRTUIUtil.applyGrabAllGridData(inputControl);
		inputControl.addListener(SWT.Modify, e -> validate());
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		validate();
	}

	private void validate() {
		String message = inputControl.validate();
		setErrorMessage(message);
		Button button = getButton(IDialogConstants.OK_ID);
		if (button != null) {
			button.setEnabled(message == null);
		}
	}

	@Override
	protected void okPressed() {
		values = inputControl.getValues();
		super.okPressed();
	}

	/**
	 * @return after OK, one value per input in the order they were added (null for an empty field)
	 */
	public List<?> getValues() {
		return values;
	}
}
