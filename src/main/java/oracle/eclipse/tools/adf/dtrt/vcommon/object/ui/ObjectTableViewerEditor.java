/*
 * Adds a table of the object's children to the form. addChildListControl builds the table, with a
 * content provider that reads the children of the input, and routes its buttons to
 * handleChildAction, which creates, deletes or reorders child objects through context commands, or
 * asks the host to select a child. Nothing in this class calls addChildListControl; until it runs,
 * childViewer is null and refresh and getViewer skip the table. refresh sets the editor's object
 * as the table input the first time and re-reads its children after that.
 */
package oracle.eclipse.tools.adf.dtrt.vcommon.object.ui;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.context.command.ICreateObjectCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.IDeleteObjectCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.IReorderCommand;
import oracle.eclipse.tools.adf.dtrt.context.util.INewObjectProvider;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.object.IStructuredTypeObject;
import oracle.eclipse.tools.adf.dtrt.ui.provider.ObjectLabelProvider;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.util.Messages;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.MultiValueViewer;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Adds a table of the children of the object: add creates a child of a creatable type, edit selects the child
 * in the host, delete deletes the selected children and the move actions reorder them.
 */
public class ObjectTableViewerEditor extends ObjectPropertiesEditor {
	/**
	 * Null before addChildListControl and after dispose.
	 */
	private MultiValueViewer childViewer;

	public ObjectTableViewerEditor(IOEPEExecutableContext context, IObject object, boolean readOnly) {
		super(context, object, readOnly);
	}

	/**
	 * @return true to offer moving children up and down
	 */
	protected boolean showMoveUpAndDownActions() {
		return true;
	}

	/**
	 * @return the label provider of the children table
	 */
	protected ObjectLabelProvider createLabelProvider() {
		ObjectLabelProvider labelProvider = new ObjectLabelProvider();
		labelProvider.setContext(getContext());
		return labelProvider;
	}

	/**
	 * Adds the table of the children to parent.
	 */
	protected void addChildListControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
		// A mutable list, because the move actions may be appended.
		List<DTRTViewer.IViewerAction> actions = new ArrayList<>(List.of(DTRTViewer.ACTION_ADD, DTRTViewer.ACTION_EDIT, DTRTViewer.ACTION_DELETE));
		if (showMoveUpAndDownActions()) {
			actions.addAll(List.of(DTRTViewer.ACTION_SEPARATOR_HORIZONTAL, DTRTViewer.ACTION_MOVE_UP, DTRTViewer.ACTION_MOVE_DOWN));
		}
		MultiValueViewer.MultiValueViewerCreationOptions options = MultiValueViewer.MultiValueViewerCreationOptions
			.createDefaultTableViewerCreationOptions(true);
		options.setActions(actions.toArray(new DTRTViewer.IViewerAction[actions.size()]));
		ObjectLabelProvider labelProvider = createLabelProvider();
		// The client is read when the table is built, so it must be set through setClient before
		// this call to feed validation status to the labels.
		labelProvider.setValidationStatusProvider(getClient());
		options.setLabelProvider(labelProvider);
		// The input is cast to IStructuredTypeObject; refresh sets the editor's object as input,
		// so that object must be one.
		options.setContentProvider((IStructuredContentProvider)input -> ((IStructuredTypeObject<?>)input).getChildren().toArray());
		childViewer = new MultiValueViewer();
		childViewer.addListener(new DTRTViewer.ViewerAdapter() {
			@Override
			public void handleAction(DTRTViewer viewer, DTRTViewer.IViewerAction action) {
				handleChildAction(action);
			}
		});
		// The table grabs the free space with a height hint of 120 pixels.
		DTRTUIUtil.applyGrabAllGridData(childViewer.createControl(toolkit, parent, options)).heightHint = 120;
	}

	/**
	 * @return the viewer of the children table, or null before it is created
	 */
	protected StructuredViewer getViewer() {
		return childViewer != null ? childViewer.getViewer() : null;
	}

	private void handleChildAction(DTRTViewer.IViewerAction action) {
		int index = childViewer.getSelectionIndex();
		// Selection elements are the child objects shown in the table.
		List<?> selected = DTRTUIUtil.getElements(childViewer.getSelection());
		ICommand command = null;
		if (action == DTRTViewer.ACTION_ADD) {
			ITypedDescribable type = selectCreatableType();
			// When no type is creatable or the dialog is cancelled, Add builds no command.
			command = type != null ? getContext().createCommand(ICreateObjectCommand.class).setParent(getObject()).setType(type) : null;
		} else if ((action == DTRTViewer.ACTION_EDIT || action == DTRTViewer.ACTION_DOUBLE_CLICK) && !selected.isEmpty()) {
			// Edit changes no model data; it asks the host to select the first selected child.
			notifyObjectSelectionListeners(new StructuredSelection(selected.get(0)));
		} else if (action == DTRTViewer.ACTION_DELETE && !selected.isEmpty()) {
			List<IObject> objects = new ArrayList<>();
			selected.forEach(o -> objects.add((IObject)o));
			// All selected children are removed by a single delete command.
			command = getContext().createCommand(IDeleteObjectCommand.class).setObjects(objects);
		} else if ((action == DTRTViewer.ACTION_MOVE_UP || action == DTRTViewer.ACTION_MOVE_DOWN) && index >= 0) {
			// The reorder command is set on the child itself rather than on a property; index 0
			// moved up gives new index -1, and no command range check happens here.
			command = getContext().createCommand(IReorderCommand.class).setObject((IObject)selected.get(0)).setIndex(index)
				.setNewIndex(action == DTRTViewer.ACTION_MOVE_UP ? index - 1 : index + 1);
		}
		if (command != null) {
			getContext().setExecuteCommand(command);
			// After a create command succeeds, the new child is selected and revealed in the
			// table.
			if (DTRTUIUtil.executeWithoutProgressMonitorDialog(childViewer.getShell(), getContext(), null) &&
				command instanceof ICreateObjectCommand && ((ICreateObjectCommand)command).getCreatedObject() != null) {
				childViewer.setSelection(new StructuredSelection(((ICreateObjectCommand)command).getCreatedObject()), true);
			}
		}
	}

	/**
	 * @return the only creatable child type, the one the user chose, or null
	 */
	private ITypedDescribable selectCreatableType() {
		// A context that is not an INewObjectProvider offers no types.
		List<? extends ITypedDescribable> types = getContext() instanceof INewObjectProvider ?
			((INewObjectProvider)getContext()).getCreatableTypes(getObject()) : List.of();
		if (types.size() <= 1) {
			// With no type the result is null; a single type is returned without showing the
			// dialog.
			return types.isEmpty() ? null : types.get(0);
		}
		ListDialog dialog = new ListDialog(childViewer.getShell());
		dialog.setTitle(Messages.actionAdd);
		dialog.setContentProvider(ArrayContentProvider.getInstance());
		dialog.setLabelProvider(createLabelProvider());
		dialog.setInput(types);
		// The choice counts only if the dialog ended with OK and exactly one type was picked.
		return dialog.open() == Window.OK && dialog.getResult().length == 1 ? (ITypedDescribable)dialog.getResult()[0] : null;
	}

	@Override
	public void refresh() {
		super.refresh();
		if (childViewer != null && !childViewer.getControl().isDisposed()) {
			// The input is set on the first refresh; later calls only re-read the children of the
			// same object.
			if (childViewer.getInput() != getObject()) {
				childViewer.setInput(getObject());
			} else {
				childViewer.refresh();
			}
		}
	}

	@Override
	public void dispose() {
		// The viewer is dropped before the superclass disposes the composite holding its widgets.
		childViewer = null;
		super.dispose();
	}
}
