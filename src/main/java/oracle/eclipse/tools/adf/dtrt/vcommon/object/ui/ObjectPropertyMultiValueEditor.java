/*
 * Extends the single-valued rows with a list viewer per multi-valued property. addControls runs
 * the superclass rows first, then creates the tab folder if enabled, then for each multi-valued
 * property a label or tab and a MultiValueViewer, stored in viewers under its property. Viewer
 * buttons call handleViewerAction, which turns the action into add, remove or reorder commands on
 * the object and runs them through the context; refresh sets each viewer's input to its property's
 * current value, and doHandleCommand focuses the viewer of a command's property when no
 * single-valued row matches.
 */
package oracle.eclipse.tools.adf.dtrt.vcommon.object.ui;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.command.CompoundCommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.context.command.IAddCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.IRemoveCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.IReorderCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.ISetCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.util.Messages;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.MultiValueViewer;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Adds the multi-valued properties, each in a list with add, edit, delete and move actions, below the
 * single-valued ones, optionally in the tabs of a tab folder. The values added or edited come from
 * {@link #handleAdd(MultiValueViewer, IAddCommand)} and {@link #handleSet(MultiValueViewer, ISetCommand)}.
 */
public class ObjectPropertyMultiValueEditor extends ObjectPropertiesEditor {
	/**
	 * The array order is the button order; the separator splits the editing buttons from the move
	 * buttons.
	 */
	private static final DTRTViewer.IViewerAction[] ACTIONS = {DTRTViewer.ACTION_ADD, DTRTViewer.ACTION_EDIT,
		DTRTViewer.ACTION_DELETE, DTRTViewer.ACTION_SEPARATOR_HORIZONTAL, DTRTViewer.ACTION_MOVE_UP, DTRTViewer.ACTION_MOVE_DOWN};

	/**
	 * Insertion order keeps the viewers in property order; the key lets doHandleCommand find the
	 * viewer of a command's property.
	 */
	private final Map<IObjectProperty, MultiValueViewer> viewers = new LinkedHashMap<>();
	private boolean useTabFolder;
	private CTabFolder tabFolder;

	public ObjectPropertyMultiValueEditor(IOEPEExecutableContext context, IObject object, boolean readOnly) {
		super(context, object, readOnly);
	}

	/**
	 * @param useTabFolder true to put each multi-valued property in a tab; call before the controls are created
	 */
	protected void setUseTabFolder(boolean useTabFolder) {
		this.useTabFolder = useTabFolder;
	}

	/**
	 * @return the tab folder, or null
	 */
	protected CTabFolder getTabFolder() {
		return tabFolder;
	}

	@Override
	protected void addControls(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
		super.addControls(managedForm, toolkit, parent);
		if (useTabFolder) {
			// The folder is registered under this class's name with the form's selection adapter,
			// which adjustTabFolderSelection later asks for the tab index.
			tabFolder = DTRTUIUtil.createTabFolder(toolkit, parent, getClass().getName(), DTRTUIUtil.getTabFolderSelectionAdapter(managedForm));
			// The folder spans both grid columns, taking the full width below the single-valued
			// rows.
			DTRTUIUtil.applyGrabAllGridData(tabFolder).horizontalSpan = 2;
		}
		for (IObjectProperty property : getObject().getObjectProperties()) {
			if (property.isMultiValued()) {
				Composite host = parent;
				if (tabFolder != null) {
					// With tabs, the label becomes the tab title; without them, a label in the
					// first column comes before the viewer, which takes the next grid cell.
					host = DTRTUIUtil.createTab(toolkit, tabFolder, property.getDescriptor().getLabel());
				} else {
					toolkit.createLabel(parent, property.getLabelforWidget());
				}
				MultiValueViewer viewer = new MultiValueViewer();
				MultiValueViewer.MultiValueViewerCreationOptions options = MultiValueViewer.MultiValueViewerCreationOptions
					.createDefaultTableViewerCreationOptions(true);
				options.setActions(ACTIONS);
				viewer.addListener(new DTRTViewer.ViewerAdapter() {
					@Override
					public void handleAction(DTRTViewer v, DTRTViewer.IViewerAction action) {
						handleViewerAction(viewer, property, action);
					}
				});
				// Each viewer is given a height hint of 100 pixels and grabs the free space.
				DTRTUIUtil.applyGrabAllGridData(viewer.createControl(toolkit, host, options)).heightHint = 100;
				viewers.put(property, viewer);
			}
		}
	}

	/**
	 * Selects the remembered tab of the tab folder.
	 */
	protected void adjustTabFolderSelection(IManagedForm managedForm) {
		// Without tabs there is nothing to select.
		if (tabFolder != null && tabFolder.getItemCount() > 0) {
			tabFolder.setSelection(DTRTUIUtil.getTabFolderSelectionAdapter(managedForm).getTabIndex(tabFolder));
		}
	}

	private void handleViewerAction(MultiValueViewer viewer, IObjectProperty property, DTRTViewer.IViewerAction action) {
		ICommand command = null;
		// The edit and move branches require an index of at least 0 and otherwise do nothing.
		int index = viewer.getSelectionIndex();
		Object selected = DTRTUIUtil.getFirstElement(viewer.getSelection());
		if (action == DTRTViewer.ACTION_ADD) {
			IAddCommand add = getContext().createCommand(IAddCommand.class);
			add.setObject(getObject()).setProperty(property);
			// By default handleAdd returns null, so Add creates no command until a subclass
			// supplies a value.
			Object value = handleAdd(viewer, add);
			command = value != null ? add.setValue(value) : null;
		} else if ((action == DTRTViewer.ACTION_EDIT || action == DTRTViewer.ACTION_DOUBLE_CLICK) && index >= 0) {
			ISetCommand set = getContext().createCommand(ISetCommand.class);
			set.setObject(getObject()).setProperty(property);
			// The set command only carries object and property to handleSet; it is disposed below
			// and never executed.
			Object value = handleSet(viewer, set);
			if (value != null) {
				// a value of a list is replaced by removing the old one and adding the new one at its index
				CompoundCommand compound = new CompoundCommand(NLS.bind(Messages.editCommandLabel, property.getDescriptor().getLabel()));
				// For the list [a, b, c] with b selected at index 1 and new value x, the removal
				// gives [a, c] and the addition at index 1 gives [a, x, c], undone together as one
				// compound command.
				compound.addCommand(getContext().createCommand(IRemoveCommand.class).setObject(getObject()).setProperty(property)
					.setValue(selected).setIndex(index));
				compound.addCommand(getContext().createCommand(IAddCommand.class).setObject(getObject()).setProperty(property)
					.setValue(value).setIndex(index));
				command = compound;
			}
			set.dispose();
		} else if (action == DTRTViewer.ACTION_DELETE) {
			List<?> elements = DTRTUIUtil.getElements(viewer.getSelection());
			CompoundCommand compound = new CompoundCommand(DTRTUtil.getLabel(property));
			for (Object element : elements) {
				compound.addCommand(getContext().createCommand(IRemoveCommand.class).setObject(getObject()).setProperty(property)
					.setValue(element).setIndex(elements.size() == 1 ? index : -1));
			}
			// An empty selection builds an empty compound, which is not executed.
			command = compound.size() > 0 ? compound : null;
		} else if ((action == DTRTViewer.ACTION_MOVE_UP || action == DTRTViewer.ACTION_MOVE_DOWN) && index >= 0) {
			// Moving the element at index 2 up gives new index 1, moving it down gives 3.
			command = getContext().createCommand(IReorderCommand.class).setObject(getObject()).setProperty(property).setValue(selected)
				.setIndex(index).setNewIndex(action == DTRTViewer.ACTION_MOVE_UP ? index - 1 : index + 1);
		}
		if (command != null) {
			// The command is handed to the context and then executed by DTRTUIUtil without a
			// progress dialog.
			getContext().setExecuteCommand(command);
			DTRTUIUtil.executeWithoutProgressMonitorDialog(viewer.getShell(), getContext(), null);
		}
	}

	/**
	 * @return the value the add command adds, null to add nothing
	 */
	protected Object handleAdd(MultiValueViewer viewer, IAddCommand command) {
		return null;
	}

	/**
	 * @return the value replacing the selected one, null to change nothing
	 */
	protected Object handleSet(MultiValueViewer viewer, ISetCommand command) {
		// Returning null here makes Edit a no-op.
		return null;
	}

	@Override
	public void refresh() {
		super.refresh();
		viewers.forEach((property, viewer) -> {
			// Disposed viewers are skipped.
			if (!viewer.getControl().isDisposed()) {
				viewer.setInput(property.getValue(getContext(), getObject()));
			}
		});
	}

	@Override
	protected boolean doHandleCommand(ICommand command) {
		// Single-valued rows are tried first; a null property finds no viewer, since no null key
		// is ever stored.
		if (super.doHandleCommand(command)) {
			return true;
		}
		MultiValueViewer viewer = viewers.get(getProperty(command));
		if (viewer != null) {
			selectControl(viewer.getControl());
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {
		// The viewers and folder are dropped before the superclass disposes the composite that
		// holds their widgets.
		viewers.clear();
		tabFolder = null;
		super.dispose();
	}
}
