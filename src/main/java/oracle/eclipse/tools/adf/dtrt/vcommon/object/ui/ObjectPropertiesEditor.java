/*
 * Builds an editor form and keeps it in step with the model. createControl makes a two-column
 * composite and calls addControls, which calls renderObjectProperty for each property and
 * registers each row's binding helper in bindingHelpers. Input from a field goes through setText
 * or setValue into the helper, which validates it and runs a set command, and the result is shown
 * on the field's decoration. refresh walks the same helpers to copy model values back into the
 * controls; createControl writes no values, so the host calls refresh. handleCommand finds the
 * helper of a command's property to focus its field. dispose clears these lists and nulls
 * composite, which the listeners check before writing.
 */
package oracle.eclipse.tools.adf.dtrt.vcommon.object.ui;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommandDecorator;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.context.command.IAddCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.IRemoveCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.IReorderCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.ISetCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.context.IUIObjectEditor;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.ObjectSimplePropertyBindingHelper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Edits the single-valued properties of an object, one row (label and text, combo or check box) per
 * property. Every edit runs a set command of the context; a value the property rejects is marked on its field.
 */
public class ObjectPropertiesEditor implements IUIObjectEditor {
	private final IOEPEExecutableContext context;
	private final IObject object;
	private final boolean readOnly;
	/**
	 * Filled by renderObjectProperty through addBindingHelper, in row order; refresh and
	 * doHandleCommand both walk this list, so a row not registered here is neither refreshed nor
	 * focused.
	 */
	private final List<ObjectSimplePropertyBindingHelper<?>> bindingHelpers = new ArrayList<>();
	private final List<IObjectSelectionListener> selectionListeners = new ArrayList<>();
	private IObjectEditorClient client;
	/**
	 * Null before createControl; selectControl uses it to scroll the form to a field.
	 */
	private IManagedForm managedForm;
	/**
	 * Set by createControl and nulled by dispose; the field listeners test it for null so that
	 * events arriving during or after disposal write nothing to the model.
	 */
	private Composite composite;

	/**
	 * @param readOnly true to show the values without editing them
	 */
	public ObjectPropertiesEditor(IOEPEExecutableContext context, IObject object, boolean readOnly) {
		this.context = context;
		this.object = object;
		this.readOnly = readOnly;
	}

	protected IOEPEExecutableContext getContext() {
		return context;
	}

	protected IObject getObject() {
		return object;
	}

	protected IObjectEditorClient getClient() {
		return client;
	}

	@Override
	public void setClient(IObjectEditorClient client) {
		this.client = client;
	}

	@Override
	public void addObjectSelectionListener(IObjectSelectionListener listener) {
		selectionListeners.add(listener);
	}

	/**
	 * Asks the host to select other objects, e.g. in the outline.
	 */
	protected void notifyObjectSelectionListeners(ISelection selection) {
		// Iterates over a copy, so a listener that adds another listener while being notified does
		// not break the loop with a ConcurrentModificationException.
		for (IObjectSelectionListener listener : new ArrayList<>(selectionListeners)) {
			listener.selectObject(selection);
		}
	}

	@Override
	public Control createControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
		this.managedForm = managedForm;
		composite = toolkit.createComposite(parent);
		// One column holds the labels and the other the fields; controls meant to fill the whole
		// width set horizontalSpan to 2.
		composite.setLayout(new GridLayout(2, false));
		addControls(managedForm, toolkit, composite);
		toolkit.paintBordersFor(composite);
		return composite;
	}

	/**
	 * Adds a row for each single-valued property to parent, which has a 2-column GridLayout.
	 */
	protected void addControls(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
		for (IObjectProperty property : object.getObjectProperties()) {
			// Multi-valued properties get no row here; subclasses may add them after calling this
			// method.
			if (!property.isMultiValued()) {
				renderObjectProperty(managedForm, toolkit, parent, property);
			}
		}
	}

	/**
	 * Adds the label and the field of a property and registers their binding.
	 */
	protected ObjectSimplePropertyBindingHelper<?> renderObjectProperty(IManagedForm managedForm, FormToolkit toolkit,
		Composite parent, IObjectProperty property) {
		// A multi-line field puts its label at the top so it stays beside the first line instead
		// of being centred on the tall field.
		toolkit.createLabel(parent, property.getLabelforWidget()).setLayoutData(new GridData(SWT.BEGINNING,
			property.isMultilineWidget() ? SWT.BEGINNING : SWT.CENTER, false, false));
		Control control;
		ObjectSimplePropertyBindingHelper<?> helper;
		// The checks run in order: a Boolean property gets a check box even if it lists possible
		// values, then a property with possible values gets a combo, and every other property gets
		// a text field.
		if (property.getType() == Boolean.class || property.getType() == boolean.class) {
			Button button = toolkit.createButton(parent, "", SWT.CHECK); //$NON-NLS-1$
			helper = new ObjectSimplePropertyBindingHelper<>(context, object, property, button);
			button.addListener(SWT.Selection, e -> {
				// The new selection is written at once; the composite check skips events fired
				// after dispose.
				if (composite != null) {
					setValue(helper, button.getSelection());
				}
			});
			control = button;
		} else if (!property.getPossibleValues(context, object).isEmpty()) {
			// DROP_DOWN lets the user type text that is not in the list; setText then passes it on
			// and the property's validation decides.
			Combo combo = new Combo(parent, SWT.DROP_DOWN);
			toolkit.adapt(combo, true, true);
			helper = new ObjectSimplePropertyBindingHelper<>(context, object, property, combo);
			// Selection fires when an item is picked, DefaultSelection on Enter and FocusOut when
			// the field is left; setText ignores text equal to the current value, so several of
			// these events for one edit run one command at most.
			combo.addListener(SWT.Selection, e -> setText(helper, combo.getText()));
			combo.addListener(SWT.DefaultSelection, e -> setText(helper, combo.getText()));
			combo.addListener(SWT.FocusOut, e -> setText(helper, combo.getText()));
			control = combo;
		} else {
			Text text = toolkit.createText(parent, "", property.isMultilineWidget() ? SWT.MULTI | SWT.WRAP | SWT.V_SCROLL : SWT.SINGLE); //$NON-NLS-1$
			// A read-only text field stays enabled but not editable, so its value can still be
			// selected and scrolled.
			text.setEditable(!readOnly);
			helper = new ObjectSimplePropertyBindingHelper<>(context, object, property, text);
			text.addListener(SWT.DefaultSelection, e -> setText(helper, text.getText()));
			text.addListener(SWT.FocusOut, e -> setText(helper, text.getText()));
			control = text;
		}
		// Check boxes and combos are disabled when read-only; text fields are the one kind left
		// enabled.
		control.setEnabled(!readOnly || control instanceof Text);
		GridData gridData = DTRTUIUtil.applyGrabHorizontallyGridData(control);
		if (property.isMultilineWidget()) {
			// Sixty pixels leave room for a few lines of a multi-line value.
			gridData.heightHint = 60;
		}
		// The error decoration starts hidden and is stored in the control's data under the class
		// name, the key setValue and refresh use to find it again.
		ControlDecoration decoration = new ControlDecoration(control, SWT.LEFT | SWT.TOP);
		decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		decoration.hide();
		control.setData(ControlDecoration.class.getName(), decoration);
		return addBindingHelper(helper);
	}

	/**
	 * Registers a binding, so that refresh and command handling cover it.
	 */
	protected <H extends ObjectSimplePropertyBindingHelper<?>> H addBindingHelper(H helper) {
		// The helper class does not override equals, so this compares by identity and only stops
		// the same helper being added twice.
		if (!bindingHelpers.contains(helper)) {
			bindingHelpers.add(helper);
		}
		return helper;
	}

	private static String toText(Object value) {
		return DTRTUtil.toString(value);
	}

	/**
	 * Sets the text typed in a field: the possible value with that label, otherwise the text (null if empty).
	 */
	private void setText(ObjectSimplePropertyBindingHelper<?> helper, String text) {
		// Skips disposed or read-only editors and text equal to the current value's text, so
		// leaving an unchanged field runs no command.
		if (composite != null && !readOnly && !text.equals(toText(helper.getValue()))) {
			// An empty field means no value, so clearing the text unsets the property.
			Object value = text.isEmpty() ? null : text;
			// If a possible value's text is "Red" and the user types "Red", the value object is
			// set instead of the string; when several share a text the last one wins.
			for (Object possibleValue : helper.getObjectProperty().getPossibleValues(context, object)) {
				if (text.equals(toText(possibleValue))) {
					value = possibleValue;
				}
			}
			setValue(helper, value);
		}
	}

	private void setValue(ObjectSimplePropertyBindingHelper<?> helper, Object value) {
		// Helpers reaching here come from the listeners of renderObjectProperty, whose controls
		// are SWT widgets.
		Control control = (Control)helper.getControl();
		try {
			// When the status does not allow the operation, the helper runs no command and only
			// the status comes back.
			IStatus status = helper.setValue(value);
			ControlDecoration decoration = (ControlDecoration)control.getData(ControlDecoration.class.getName());
			// The control may have been disposed while the command ran.
			if (decoration != null && !control.isDisposed()) {
				if (DTRTUtil.canPerformOperation(status)) {
					decoration.hide();
				} else {
					// The innermost status carries the message shown as the decoration's tooltip.
					decoration.setDescriptionText(DTRTUtil.getLeafStatus(status).getMessage());
					decoration.show();
				}
			}
		} catch (InterruptedException e) {
			// A cancelled command leaves the model unchanged, so the field is reset to the model
			// value.
			refresh(helper);
		} catch (Exception e) {
			// Other failures are reported in a dialog, then the field is reset to what the model
			// holds.
			DTRTUIUtil.handleError(control.getShell(), e);
			refresh(helper);
		}
	}

	/**
	 * Shows the model values in the controls.
	 */
	@Override
	public void refresh() {
		for (ObjectSimplePropertyBindingHelper<?> helper : bindingHelpers) {
			refresh(helper);
		}
	}

	private void refresh(ObjectSimplePropertyBindingHelper<?> helper) {
		Object control = helper.getControl();
		// A disposed control is skipped; a Viewer is not a Control, so it passes this check.
		if (control instanceof Control && ((Control)control).isDisposed()) {
			return;
		}
		Object value = helper.getValue();
		if (control instanceof Text) {
			// The text is only replaced when it differs, so an unchanged field keeps its caret and
			// selection.
			if (!((Text)control).getText().equals(toText(value))) {
				((Text)control).setText(toText(value));
			}
		} else if (control instanceof Button) {
			((Button)control).setSelection(Boolean.TRUE.equals(value));
		} else if (control instanceof Combo) {
			Combo combo = (Combo)control;
			List<String> items = new ArrayList<>();
			// The items are rebuilt from the current possible values and replaced only when the
			// list has changed.
			helper.getObjectProperty().getPossibleValues(context, object).forEach(v -> items.add(toText(v)));
			if (!items.equals(List.of(combo.getItems()))) {
				combo.setItems(items.toArray(new String[items.size()]));
			}
			if (!combo.getText().equals(toText(value))) {
				combo.setText(toText(value));
			}
		} else if (control instanceof Viewer) {
			((Viewer)control).setInput(value);
		}
		// Hides any error shown for an earlier rejected value, since the field now shows the model
		// value again.
		if (control instanceof Control && ((Control)control).getData(ControlDecoration.class.getName()) != null) {
			((ControlDecoration)((Control)control).getData(ControlDecoration.class.getName())).hide();
		}
	}

	/**
	 * Focuses the control of an undone or redone command.
	 */
	@Override
	public boolean handleCommand(ICommand command) {
		// A command that was just executed focuses nothing; for any other last operation, as in
		// undo or redo, the field of the changed property is focused.
		return command.getLastOperation() != ICommand.CommandOperation.EXECUTION && doHandleCommand(command);
	}

	/**
	 * @return true if the control changed by the command was found and focused
	 */
	protected boolean doHandleCommand(ICommand command) {
		IObjectProperty property = getProperty(command);
		for (ObjectSimplePropertyBindingHelper<?> helper : bindingHelpers) {
			// Properties are compared by identity; when getProperty returns null no helper matches
			// and the method returns false.
			if (property != null && helper.getObjectProperty() == property) {
				Object control = helper.getControl();
				// A viewer is focused through its SWT control.
				selectControl(control instanceof Viewer ? ((Viewer)control).getControl() : (Control)control);
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the property of this editor's object a (possibly decorated) property command changes, or null
	 */
	protected IObjectProperty getProperty(ICommand command) {
		if (command instanceof ICommandDecorator) {
			// Decorators are unwrapped recursively until the inner command is reached.
			return getProperty(((ICommandDecorator)command).getDecoratedCommand());
		}
		// Only commands on this editor's own object count, compared by identity; a command on any
		// other object yields null.
		return command instanceof ISetCommand && ((ISetCommand)command).getObject() == object ? ((ISetCommand)command).getProperty() :
			command instanceof IAddCommand && ((IAddCommand)command).getObject() == object ? ((IAddCommand)command).getProperty() :
			command instanceof IRemoveCommand && ((IRemoveCommand)command).getObject() == object ? ((IRemoveCommand)command).getProperty() :
			command instanceof IReorderCommand && ((IReorderCommand)command).getObject() == object ? ((IReorderCommand)command).getProperty() :
			null;
	}

	/**
	 * Shows the tab of the control, scrolls to it and focuses it.
	 */
	protected void selectControl(Control control) {
		// The tab is shown first so the control is visible before the form scrolls to it and it
		// takes focus.
		CTabItem tabItem = DTRTUIUtil.getTabItem(control, false);
		if (tabItem != null) {
			tabItem.getParent().setSelection(tabItem);
		}
		if (managedForm != null) {
			managedForm.getForm().showControl(control);
		}
		control.setFocus();
	}

	@Override
	public void dispose() {
		bindingHelpers.clear();
		selectionListeners.clear();
		client = null;
		Composite disposed = composite;
		// composite is nulled before the widgets are disposed, so events fired during disposal,
		// such as focus loss, see null and write nothing.
		composite = null;
		if (disposed != null && !disposed.isDisposed()) {
			disposed.dispose();
		}
	}
}
