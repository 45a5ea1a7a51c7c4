/*
 * Edits the representations of a RequestRepresentation in a form. A MultiValueViewer lists them as
 * DescribableRepresentation rows, and each viewer action is turned into an EMF command runnable on
 * the representations feature and passed to execute. Add and edit open a modal
 * RepresentationDialog that collects a data type, the multiple flag and the chosen attributes into
 * a brand-new Representation; edit sets that new object at the selected index. The viewer field is
 * set only between doCreateControl and dispose.
 */
package oracle.eclipse.tools.ide.ui.rest.util;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.ui.provider.DescribableLabelProvider;
import oracle.eclipse.tools.adf.dtrt.ui.util.BaseDialog;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.MultiValueViewer;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.IDescribable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFAddCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFRemoveCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFReorderCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFSetCommandRunnable;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.util.DescribableRepresentation;
import oracle.eclipse.tools.rest.api.APIFactory;
import oracle.eclipse.tools.rest.api.APIPackage;
import oracle.eclipse.tools.rest.api.Representation;
import oracle.eclipse.tools.rest.api.RequestRepresentation;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.ComplexType;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.type.TypePackage;
import oracle.eclipse.tools.vbundle.rest.object.ObjectUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Edits the representations of a representation input or output: a list with add, edit, delete and move
 * actions; add and edit open a dialog for the data type, multiple and the attributes used.
 */
public class RepresentationViewer extends BaseObjectViewer<RequestRepresentation> {
	/**
	 * Created in doCreateControl and cleared in dispose. getControl tolerates null, but doRefresh
	 * and the action handler dereference it.
	 */
	private MultiValueViewer viewer;

	public RepresentationViewer(IRESTServiceContext context) {
		super(context);
	}

	@Override
	protected void dispose() {
		// Dropping the reference before the superclass dispose makes getControl return null
		// afterwards.
		viewer = null;
		super.dispose();
	}

	@Override
	protected Control doCreateControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
		MultiValueViewer.MultiValueViewerCreationOptions options = MultiValueViewer.MultiValueViewerCreationOptions
			.createDefaultTableViewerCreationOptions(false);
		options.setActions(new DTRTViewer.IViewerAction[] {DTRTViewer.ACTION_ADD, DTRTViewer.ACTION_EDIT, DTRTViewer.ACTION_DELETE,
			DTRTViewer.ACTION_SEPARATOR_HORIZONTAL, DTRTViewer.ACTION_MOVE_UP, DTRTViewer.ACTION_MOVE_DOWN});
		options.setLabelProvider(new DescribableLabelProvider());
		viewer = new MultiValueViewer();
		// Every viewer action is routed here. The handler ignores any action it does not match,
		// such as the separator.
		viewer.addListener(new DTRTViewer.ViewerAdapter() {
			@Override
			public void handleAction(DTRTViewer v, DTRTViewer.IViewerAction action) {
				handleRepresentationAction(action);
			}
		});
		return viewer.createControl(toolkit, parent, options);
	}

	/**
	 * @return the control of the representations list
	 */
	@Override
	public Control getControl() {
		return viewer != null ? viewer.getControl() : null;
	}

	@Override
	protected void doRefresh() {
		// The action handler uses the viewer's selection index as an index into
		// getInput().getRepresentations(), so the rows must keep that list's order.
		viewer.setInput(getInput() != null ? DescribableRepresentation.toDescribableRepresentations(getInput().getRepresentations()) : null);
		viewer.getControl().setEnabled(getInput() != null);
	}

	private void handleRepresentationAction(DTRTViewer.IViewerAction action) {
		int index = viewer.getSelectionIndex();
		// The selection is resolved before the action is chosen. Index -1 means nothing is
		// selected, so selected stays null, and that blocks edit, delete and move below.
		Representation selected = index >= 0 ? getInput().getRepresentations().get(index) : null;
		EMFCommandRunnable runnable = null;
		if (action == DTRTViewer.ACTION_ADD && getInput() != null) {
			Representation representation = openDialog(null);
			// A cancelled dialog yields null, and then no command runs.
			runnable = representation != null ? new EMFAddCommandRunnable().setValue(representation) : null;
		} else if ((action == DTRTViewer.ACTION_EDIT || action == DTRTViewer.ACTION_DOUBLE_CLICK) && selected != null) {
			Representation representation = openDialog(selected);
			// Edit replaces the element at the selected index with the new object from openDialog
			// instead of changing the selected one.
			runnable = representation != null ? new EMFSetCommandRunnable().setValue(representation).setValueIndex(index) : null;
		} else if (action == DTRTViewer.ACTION_DELETE && selected != null) {
			runnable = new EMFRemoveCommandRunnable().setValue(selected);
		} else if ((action == DTRTViewer.ACTION_MOVE_UP || action == DTRTViewer.ACTION_MOVE_DOWN) && selected != null) {
			// The reorder runnable receives only the direction constant and the current index.
			runnable = new EMFReorderCommandRunnable().setValueNewIndex(action == DTRTViewer.ACTION_MOVE_UP ?
				EMFReorderCommandRunnable.MOVE_UP : EMFReorderCommandRunnable.MOVE_DOWN).setValueIndex(index);
		}
		if (runnable != null) {
			// All four runnables share one target: the input object's
			// REQUEST_REPRESENTATION__REPRESENTATIONS feature, labelled with
			// Messages.representation.
			runnable.setObject(getInput()).setStructuralFeature(APIPackage.Literals.REQUEST_REPRESENTATION__REPRESENTATIONS,
				Messages.representation);
			execute(runnable);
		}
	}

	/**
	 * @return a new representation with the values the user entered, or null if cancelled
	 */
	private Representation openDialog(Representation representation) {
		RepresentationDialog dialog = new RepresentationDialog(viewer.getShell(), representation);
		DTRTUIUtil.centerDialog(viewer.getShell(), dialog);
		if (dialog.open() != Window.OK) {
			return null;
		}
		// A fresh object is built even for edit, so the original is left unchanged until the set
		// command replaces it. An empty attribute list means all attributes.
		Representation result = APIFactory.eINSTANCE.createRepresentation();
		result.setType(dialog.type);
		result.setMultiple(dialog.multiple);
		result.getTypeAttributes().addAll(dialog.attributes);
		return result;
	}

	private static boolean isExcluded(Attribute attribute) {
		// Comparing with Boolean.TRUE treats a null or non-Boolean feature value as not excluded.
		return Boolean.TRUE.equals(attribute.eGet(TypePackage.Literals.ATTRIBUTE__EXCLUDE_FROM_REPRESENTATIONS));
	}

	/**
	 * Data type, multiple and attributes (none checked means all) of a representation.
	 */
	private final class RepresentationDialog extends BaseDialog {
		/**
		 * Read once when the dialog is created. The combo's item indexes match this list's
		 * indexes, and the type selection listener relies on that.
		 */
		private final List<? extends IDescribable> types = getContext().getAvailableDataTypes();
		private Type type;
		private boolean multiple;
		/**
		 * An empty list means all attributes. okPressed refills it only when the all box is
		 * unchecked.
		 */
		private final List<Attribute> attributes = new ArrayList<>();
		private CheckboxTableViewer attributesViewer;
		private Button allButton;

		RepresentationDialog(Shell shell, Representation representation) {
			super(shell, representation == null ? Messages.representationAddTitle : Messages.representationEditTitle,
				Messages.representationAddMessage);
			if (representation != null) {
				type = representation.getType();
				multiple = representation.isMultiple();
				attributes.addAll(representation.getTypeAttributes());
			}
		}

		@Override
		protected void addControls(FormToolkit toolkit, Composite parent) {
			((GridLayout)parent.getLayout()).numColumns = 2;
			new Label(parent, SWT.NONE).setText(Messages.dataTypeLabel);
			Combo typeCombo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
			DTRTUIUtil.applyGrabHorizontallyGridData(typeCombo);
			for (IDescribable describable : types) {
				typeCombo.add(DTRTUtil.getLabel(describable));
				// Types are matched by identity to preselect the combo. A current type that is not
				// among the available ones leaves the combo unselected, yet the field keeps it, so
				// OK stays enabled.
				if (type != null && ObjectUtil.getType(describable) == type) {
					typeCombo.select(typeCombo.getItemCount() - 1);
				}
			}
			Button multipleButton = new Button(parent, SWT.CHECK);
			multipleButton.setText(Messages.multipleLabel);
			multipleButton.setSelection(multiple);
			DTRTUIUtil.applyGrabHorizontallyGridData(multipleButton).horizontalSpan = 2;
			multipleButton.addListener(SWT.Selection, e -> multiple = multipleButton.getSelection());
			Label label = new Label(parent, SWT.NONE);
			label.setText(Messages.selectAttributesLabel);
			DTRTUIUtil.applyGrabHorizontallyGridData(label).horizontalSpan = 2;
			allButton = new Button(parent, SWT.CHECK);
			allButton.setText(Messages.allAttributes);
			// The all box starts checked for a new representation, or for one whose attribute list
			// is empty, in line with the rule that empty means all.
			allButton.setSelection(attributes.isEmpty());
			DTRTUIUtil.applyGrabHorizontallyGridData(allButton).horizontalSpan = 2;
			attributesViewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER);
			attributesViewer.setContentProvider(ArrayContentProvider.getInstance());
			attributesViewer.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					String text = ((Attribute)element).getName();
					return isExcluded((Attribute)element) ? text + ' ' + Messages.excludedAttribute : text;
				}
			});
			GridData gridData = DTRTUIUtil.applyGrabAllGridData(attributesViewer.getControl());
			gridData.horizontalSpan = 2;
			gridData.heightHint = 120;
			typeCombo.addListener(SWT.Selection, e -> {
				// Changing the type discards the attribute choice and resets to all, because the
				// old attributes belong to the previous type.
				type = ObjectUtil.getType(types.get(typeCombo.getSelectionIndex()));
				attributes.clear();
				allButton.setSelection(true);
				// A type that is not a ComplexType has no attributes, so the table is emptied
				// through a null input.
				attributesViewer.setInput(type instanceof ComplexType ? ((ComplexType)type).getAttributes() : null);
				updateEnablement();
			});
			allButton.addListener(SWT.Selection, e -> updateEnablement());
			attributesViewer.setInput(type instanceof ComplexType ? ((ComplexType)type).getAttributes() : null);
			// The checks are restored only at creation, from the attributes copied out of the
			// edited representation.
			attributesViewer.setCheckedElements(attributes.toArray());
			// The null check in updateEnablement covers calls made before the OK button exists.
			// createButtonsForButtonBar repeats the call once it does.
			updateEnablement();
		}

		private void updateEnablement() {
			attributesViewer.getControl().setEnabled(!allButton.getSelection());
			Button ok = getButton(IDialogConstants.OK_ID);
			if (ok != null) {
				// OK requires a data type; attributes are optional.
				ok.setEnabled(type != null);
			}
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			updateEnablement();
		}

		@Override
		protected void okPressed() {
			attributes.clear();
			// While the all box is checked the list stays empty, even if boxes in the disabled
			// table are still checked.
			if (!allButton.getSelection()) {
				for (Object element : attributesViewer.getCheckedElements()) {
					attributes.add((Attribute)element);
				}
			}
			// The super call closes the dialog with OK. openDialog then reads type, multiple and
			// attributes from these fields.
			super.okPressed();
		}
	}
}
