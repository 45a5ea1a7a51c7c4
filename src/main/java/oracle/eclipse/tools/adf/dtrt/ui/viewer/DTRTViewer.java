package oracle.eclipse.tools.adf.dtrt.ui.viewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.util.Messages;
import oracle.eclipse.tools.adf.dtrt.util.DTRTBundleIcon;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A viewer with action buttons. Pressing a button runs the action executor, then notifies the listeners; the
 * enablement handler adjusts the buttons after every change.
 */
public abstract class DTRTViewer extends Viewer {
	/**
	 * An action offered by a viewer, shown as a button or an image hyperlink.
	 */
	public interface IViewerAction {
		String getLabel();

		/**
		 * @return the image, or null to show the label
		 */
		Image getImage();
	}

	/**
	 * Runs the actions of a viewer.
	 */
	public interface IViewerActionExecutor {
		/**
		 * @return true if the action was performed
		 */
		boolean executeAction(DTRTViewer viewer, IViewerAction action) throws Exception;
	}

	public interface IViewerActionEnablementHandler {
		void handleActionEnablement(DTRTViewer viewer);
	}

	/**
	 * Told about every action the user triggers.
	 */
	public interface IViewerListener {
		void handleAction(DTRTViewer viewer, IViewerAction action);
	}

	public static class ViewerAdapter implements IViewerListener {
		@Override
		public void handleAction(DTRTViewer viewer, IViewerAction action) {
		}
	}

	private static IViewerAction createAction(String label, Supplier<Image> image) {
		return new IViewerAction() {
			@Override
			public String getLabel() {
				return label;
			}

			@Override
			public Image getImage() {
				return image.get();
			}

			@Override
			public String toString() {
				return label;
			}
		};
	}

	private static Image getSharedImage(String name) {
		return PlatformUI.getWorkbench().getSharedImages().getImage(name);
	}

	public static final IViewerAction ACTION_ADD = createAction(Messages.actionAdd, () -> getSharedImage(ISharedImages.IMG_OBJ_ADD));
	public static final IViewerAction ACTION_EDIT = createAction(Messages.actionEdit, () -> DTRTUIUtil.getImage(DTRTBundleIcon.ACTION_EDIT));
	public static final IViewerAction ACTION_DELETE = createAction(Messages.actionDelete, () -> getSharedImage(ISharedImages.IMG_TOOL_DELETE));
	public static final IViewerAction ACTION_BROWSE = createAction(Messages.actionBrowse, () -> null);
	public static final IViewerAction ACTION_MOVE_UP = createAction(Messages.actionMoveUp, () -> null);
	public static final IViewerAction ACTION_MOVE_DOWN = createAction(Messages.actionMoveDown, () -> null);
	/** Run on a double click; never shown as a button. */
	public static final IViewerAction ACTION_DOUBLE_CLICK = createAction("", () -> null); //$NON-NLS-1$
	/** A separator line between buttons. */
	public static final IViewerAction ACTION_SEPARATOR_HORIZONTAL = createAction("", () -> null); //$NON-NLS-1$

	public static boolean areEquivalentActions(IViewerAction action1, IViewerAction action2) {
		return action1 == action2;
	}

	private final List<IViewerListener> listeners = new ArrayList<>();
	private final Map<IViewerAction, Control> actionControls = new HashMap<>();
	private IViewerActionExecutor actionExecutor;
	private IViewerActionEnablementHandler actionEnablementHandler;

	public void addListener(IViewerListener listener) {
		listeners.add(listener);
	}

	public void setActionExecutor(IViewerActionExecutor actionExecutor) {
		this.actionExecutor = actionExecutor;
	}

	public void setActionEnablementHandler(IViewerActionEnablementHandler actionEnablementHandler) {
		this.actionEnablementHandler = actionEnablementHandler;
	}

	public Shell getShell() {
		return getControl().getShell();
	}

	/**
	 * @return the index of the first selected element, -1 if none
	 */
	public int getSelectionIndex() {
		return -1;
	}

	public void setActionEnabled(IViewerAction action, boolean enabled) {
		Control control = actionControls.get(action);
		if (control != null && !control.isDisposed()) {
			control.setEnabled(enabled);
		}
	}

	protected boolean hasAction(IViewerAction action) {
		return actionControls.containsKey(action);
	}

	/**
	 * Adds one button per action (a line for a separator) to parent, which has a GridLayout.
	 */
	protected void createActionControls(FormToolkit toolkit, Composite parent, IViewerAction[] actions) {
		for (IViewerAction action : actions) {
			if (action == ACTION_SEPARATOR_HORIZONTAL) {
				Label separator = toolkit.createSeparator(parent, SWT.HORIZONTAL);
				separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			} else if (action == ACTION_DOUBLE_CLICK) {
				actionControls.put(action, null);
			} else {
				Button button = toolkit.createButton(parent, action.getLabel(), SWT.PUSH);
				button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				button.addListener(SWT.Selection, e -> runAction(action));
				actionControls.put(action, button);
			}
		}
	}

	/**
	 * Runs the action through the executor, tells the listeners and updates the actions.
	 */
	public void runAction(IViewerAction action) {
		try {
			if (actionExecutor != null) {
				actionExecutor.executeAction(this, action);
			}
		} catch (Exception e) {
			DTRTUIUtil.handleError(getShell(), e);
		}
		for (IViewerListener listener : new ArrayList<>(listeners)) {
			listener.handleAction(this, action);
		}
		if (!getControl().isDisposed()) {
			updateActions();
		}
	}

	protected void updateActions() {
		if (actionEnablementHandler != null) {
			actionEnablementHandler.handleActionEnablement(this);
		}
	}
}
