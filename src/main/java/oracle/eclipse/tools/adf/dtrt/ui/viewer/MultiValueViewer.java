/*
 * Builds a composite holding a table or tree viewer, or a FilteredTree for a filtered tree, next
 * to a column of action buttons, all described by a MultiValueViewerCreationOptions object.
 * Selection changes, setInput and refresh all call updateActions, which enables edit, delete and
 * move buttons from the selection and then runs the enablement handler. A double click runs the
 * double-click action if it was listed, otherwise edit if listed. createControl must run before
 * any other method, because they all use viewer.
 */
package oracle.eclipse.tools.adf.dtrt.ui.viewer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.ui.provider.ObjectLabelProvider;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A table or tree of values with a column of action buttons (add, edit, delete, move up and down, ...).
 */
public class MultiValueViewer extends DTRTViewer {
	/**
	 * How a {@link MultiValueViewer} is built.
	 */
	public static class MultiValueViewerCreationOptions {
		private final boolean tree;
		private final boolean multiSelection;
		/**
		 * Defaults to no actions, which keeps the composite at one column and creates no action
		 * bar.
		 */
		private IViewerAction[] actions = new IViewerAction[0];
		private IBaseLabelProvider labelProvider;
		private IContentProvider contentProvider;
		private PatternFilter patternFilter;

		private MultiValueViewerCreationOptions(boolean tree, boolean multiSelection) {
			this.tree = tree;
			this.multiSelection = multiSelection;
		}

		/**
		 * A table of the elements of a collection or array input.
		 */
		public static MultiValueViewerCreationOptions createDefaultTableViewerCreationOptions(boolean multiSelection) {
			return new MultiValueViewerCreationOptions(false, multiSelection);
		}

		/**
		 * A tree; set an ITreeContentProvider.
		 */
		public static MultiValueViewerCreationOptions createDefaultTreeViewerCreationOptions(boolean multiSelection) {
			return new MultiValueViewerCreationOptions(true, multiSelection);
		}

		/**
		 * @param actions the buttons, in this order
		 */
		public void setActions(IViewerAction[] actions) {
			this.actions = actions;
		}

		public void setLabelProvider(IBaseLabelProvider labelProvider) {
			this.labelProvider = labelProvider;
		}

		public void setContentProvider(IContentProvider contentProvider) {
			this.contentProvider = contentProvider;
		}

		/**
		 * Shows a filter text above a tree.
		 */
		public void setPatternFilter(PatternFilter patternFilter) {
			this.patternFilter = patternFilter;
		}
	}

	private Composite control;
	private StructuredViewer viewer;

	/**
	 * @return the single new child of parent, also {@link #getControl()}
	 */
	public Control createControl(FormToolkit toolkit, Composite parent, MultiValueViewerCreationOptions options) {
		control = toolkit.createComposite(parent);
		// Two columns, viewer and action bar, only when there are actions to place.
		GridLayoutFactory.fillDefaults().numColumns(options.actions.length > 0 ? 2 : 1).applyTo(control);
		int style = SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | (options.multiSelection ? SWT.MULTI : SWT.SINGLE);
		Control viewerControl;
		// The pattern filter is honoured only for trees; a table ignores it.
		if (options.tree && options.patternFilter != null) {
			// FilteredTree creates its own tree viewer, which becomes viewer, while the whole
			// FilteredTree receives the layout data.
			FilteredTree filteredTree = new FilteredTree(control, style, options.patternFilter, true, true);
			toolkit.adapt(filteredTree);
			viewer = filteredTree.getViewer();
			viewerControl = filteredTree;
		} else {
			viewer = options.tree ? new TreeViewer(control, style) : new TableViewer(control, style);
			viewerControl = viewer.getControl();
		}
		// The inner viewer control is adapted on both branches, including inside a FilteredTree
		// adapted above.
		toolkit.adapt(viewer.getControl(), true, true);
		GridData gridData = DTRTUIUtil.applyGrabAllGridData(viewerControl);
		// Small size hints keep the preferred size low; the grab data still lets the viewer grow.
		gridData.heightHint = 60;
		gridData.widthHint = 100;
		viewer.setContentProvider(options.contentProvider != null ? options.contentProvider : ArrayContentProvider.getInstance());
		viewer.setLabelProvider(options.labelProvider != null ? options.labelProvider : new ObjectLabelProvider());
		// TableViewer and TreeViewer are both ColumnViewers, so this cast holds on every branch.
		ColumnViewerToolTipSupport.enableFor((ColumnViewer)viewer);
		viewer.addSelectionChangedListener(e -> {
			updateActions();
			// Re-fired with this object as source, so listeners on the wrapper see it rather than
			// the inner JFace viewer.
			fireSelectionChanged(new SelectionChangedEvent(this, e.getSelection()));
		});
		viewer.addDoubleClickListener(e -> {
			// The double-click action takes precedence over edit; with neither listed, a double
			// click does nothing.
			if (hasAction(ACTION_DOUBLE_CLICK)) {
				runAction(ACTION_DOUBLE_CLICK);
			} else if (hasAction(ACTION_EDIT)) {
				runAction(ACTION_EDIT);
			}
		});
		if (options.actions.length > 0) {
			Composite actionBar = toolkit.createComposite(control);
			GridLayoutFactory.fillDefaults().applyTo(actionBar);
			actionBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
			createActionControls(toolkit, actionBar, options.actions);
		}
		updateActions();
		return control;
	}

	/**
	 * @return the inner JFace viewer
	 */
	public StructuredViewer getViewer() {
		return viewer;
	}

	@Override
	public Control getControl() {
		return control;
	}

	@Override
	public Object getInput() {
		return viewer.getInput();
	}

	@Override
	public void setInput(Object input) {
		viewer.setInput(input);
		updateActions();
	}

	@Override
	public void refresh() {
		viewer.refresh();
		updateActions();
	}

	@Override
	public ISelection getSelection() {
		return viewer.getSelection();
	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		viewer.setSelection(selection, reveal);
	}

	@Override
	public int getSelectionIndex() {
		Object element = DTRTUIUtil.getFirstElement(getSelection());
		// Position is looked up with List.indexOf, which uses equals, among the content provider's
		// elements; for elements [a, b, c] with b selected the result is 1. For a tree these are
		// the root elements only, so a selected child gives -1.
		return element != null ? getElements().indexOf(element) : -1;
	}

	private List<Object> getElements() {
		// Without a structured content provider or with a null input the list is empty, so every
		// selection index is -1.
		return viewer.getContentProvider() instanceof IStructuredContentProvider && viewer.getInput() != null ?
			Arrays.asList(((IStructuredContentProvider)viewer.getContentProvider()).getElements(viewer.getInput())) :
			Collections.emptyList();
	}

	@Override
	protected void updateActions() {
		// Example with three elements and index 2: edit on, move up on, move down off because 2 <
		// 3 - 1 is false.
		int index = getSelectionIndex();
		setActionEnabled(ACTION_EDIT, index >= 0);
		// Delete follows the selection rather than the index, so a selected tree child still
		// enables delete while edit stays off.
		setActionEnabled(ACTION_DELETE, !getSelection().isEmpty());
		setActionEnabled(ACTION_MOVE_UP, index > 0);
		setActionEnabled(ACTION_MOVE_DOWN, index >= 0 && index < getElements().size() - 1);
		// The handler runs after these defaults, so it can override them.
		super.updateActions();
	}
}
