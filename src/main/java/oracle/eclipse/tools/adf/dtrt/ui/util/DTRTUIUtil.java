package oracle.eclipse.tools.adf.dtrt.ui.util;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.ui.editor.CommonEditor;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.IDescribable;
import oracle.eclipse.tools.adf.dtrt.util.ImageManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;
import org.eclipse.ui.ide.IDE;

/**
 * Static helpers of the editors, viewers and dialogs: layout data, images, actions, tabs, sections, error
 * reporting and the execution of commands.
 */
public final class DTRTUIUtil {
	/** Rendered as a separator by the renderAction methods. */
	public static final IAction SEPARATOR_ACTION = new Action() {
	};

	private static final String KEY_TAB_ID = DTRTUIUtil.class.getName() + ".tabId"; //$NON-NLS-1$

	private DTRTUIUtil() {
	}

	/**
	 * Remembers the selected tab of each tab folder created with an id, for the life of a form.
	 */
	public static class TabFolderSelectionAdapter extends SelectionAdapter {
		private final Map<Object, Integer> tabIndexes = new HashMap<>();

		@Override
		public void widgetSelected(SelectionEvent e) {
			CTabFolder tabFolder = (CTabFolder)e.widget;
			tabIndexes.put(tabFolder.getData(KEY_TAB_ID), tabFolder.getSelectionIndex());
		}

		/**
		 * @return the remembered index, 0 if none
		 */
		public int getTabIndex(CTabFolder tabFolder) {
			Integer index = tabIndexes.get(tabFolder.getData(KEY_TAB_ID));
			return index != null && index < tabFolder.getItemCount() ? index : 0;
		}
	}

	/**
	 * Reflows the form when an expandable composite opens or closes and remembers its state by title.
	 */
	public static class ExpandableCompositeAdapter extends ExpansionAdapter {
		private final IManagedForm managedForm;
		private final Map<String, Boolean> expanded = new HashMap<>();

		ExpandableCompositeAdapter(IManagedForm managedForm) {
			this.managedForm = managedForm;
		}

		@Override
		public void expansionStateChanged(ExpansionEvent e) {
			ExpandableComposite composite = (ExpandableComposite)e.getSource();
			expanded.put(composite.getText(), e.getState());
			adjustLayout(composite);
			managedForm.reflow(true);
		}

		void restore(ExpandableComposite composite) {
			Boolean state = expanded.get(composite.getText());
			if (state != null) {
				composite.setExpanded(state);
			}
		}

		/**
		 * An expanded composite grabs the vertical space of its grid; a collapsed one keeps its title height.
		 */
		public static void adjustLayout(ExpandableComposite composite) {
			if (composite.getLayoutData() instanceof GridData) {
				GridData gridData = (GridData)composite.getLayoutData();
				gridData.grabExcessVerticalSpace = composite.isExpanded();
				gridData.verticalAlignment = composite.isExpanded() ? SWT.FILL : SWT.BEGINNING;
			}
		}
	}

	/**
	 * Maps an editor to its context; a {@link CommonEditor} answers its own.
	 */
	public static class EditorContextProvider {
		public IOEPEContext getContext(IEditorPart editor) {
			return editor instanceof CommonEditor ? ((CommonEditor<?>)editor).getContext() : null;
		}
	}

	public static GridData applyGrabAllGridData(Control control) {
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		control.setLayoutData(gridData);
		return gridData;
	}

	public static GridData applyGrabHorizontallyGridData(Control control) {
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		control.setLayoutData(gridData);
		return gridData;
	}

	public static GridData applyGrabVerticalGridData(Control control) {
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		control.setLayoutData(gridData);
		return gridData;
	}

	/**
	 * @return the first element of a structured selection, otherwise null
	 */
	public static Object getFirstElement(ISelection selection) {
		return selection instanceof IStructuredSelection ? ((IStructuredSelection)selection).getFirstElement() : null;
	}

	public static List<?> getElements(ISelection selection) {
		return selection instanceof IStructuredSelection ? ((IStructuredSelection)selection).toList() : Collections.emptyList();
	}

	/**
	 * @return the shared image of the data; not to be disposed
	 */
	public static Image getImage(ImageManager.IImageData imageData) {
		return (Image)ImageManager.getInstance().getImage(imageData);
	}

	/**
	 * @return the image of an image data or of a describable, otherwise null
	 */
	public static Image getImage(Object object) {
		if (object instanceof ImageManager.IImageData) {
			return getImage((ImageManager.IImageData)object);
		}
		return object instanceof IDescribable && ((IDescribable)object).getDescriptor() != null ?
			getImage(((IDescribable)object).getDescriptor().getImageData()) : null;
	}

	public static ImageDescriptor getImageDescriptor(ImageManager.IImageData imageData) {
		Image image = getImage(imageData);
		return image != null ? ImageDescriptor.createFromImage(image) : ImageDescriptor.getMissingImageDescriptor();
	}

	public static void renderAction(ToolBar toolBar, IAction action) {
		if (action == SEPARATOR_ACTION) {
			new ToolItem(toolBar, SWT.SEPARATOR);
		} else {
			new ActionContributionItem(action).fill(toolBar, -1);
		}
	}

	public static void renderAction(Menu menu, IAction action) {
		if (action == SEPARATOR_ACTION) {
			new MenuItem(menu, SWT.SEPARATOR);
		} else {
			new ActionContributionItem(action).fill(menu, -1);
		}
	}

	/**
	 * Logs the problem and shows it in an error dialog.
	 */
	public static void handleError(Shell shell, Throwable throwable) {
		if (throwable instanceof InvocationTargetException && throwable.getCause() != null) {
			throwable = throwable.getCause();
		}
		IStatus status = throwable instanceof CoreException ? ((CoreException)throwable).getStatus() :
			new Status(IStatus.ERROR, DTRTUtil.PLUGIN_ID, DTRTUtil.toString(throwable), throwable);
		Platform.getLog(DTRTUIUtil.class).log(status);
		ErrorDialog.openError(shell, Messages.errorTitle, Messages.errorMessage, status);
	}

	/**
	 * Runs the command set by {@link IOEPEExecutableContext#setExecuteCommand} in the UI thread, showing a
	 * busy cursor; a failure is shown on the shell.
	 *
	 * @return true if the command ran
	 */
	public static boolean executeWithoutProgressMonitorDialog(Shell shell, IOEPEExecutableContext context,
		IProgressMonitor monitor) {
		Exception[] failure = new Exception[1];
		BusyIndicator.showWhile(shell.getDisplay(), () -> {
			try {
				context.execute(monitor);
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] instanceof InterruptedException) {
			return false;
		}
		if (failure[0] != null) {
			handleError(shell, failure[0]);
		}
		return failure[0] == null;
	}

	/**
	 * Runs the runnable in a progress monitor dialog; errors are shown, not thrown.
	 *
	 * @return true if it completed
	 */
	public static boolean runWithProgressMonitorDialog(Shell shell, boolean fork, boolean cancelable,
		IRunnableWithProgress runnable) {
		try {
			new ProgressMonitorDialog(shell).run(fork, cancelable, runnable);
			return true;
		} catch (InvocationTargetException e) {
			handleError(shell, e.getCause());
		} catch (InterruptedException e) {
			// cancelled
		}
		return false;
	}

	/**
	 * Creates the dialog's shell if needed and centers it over parent; call before open().
	 */
	public static void centerDialog(Shell parent, Window dialog) {
		if (dialog.getShell() == null) {
			dialog.create();
		}
		Rectangle parentBounds = parent.getBounds();
		Rectangle bounds = dialog.getShell().getBounds();
		dialog.getShell().setLocation(parentBounds.x + (parentBounds.width - bounds.width) / 2,
			parentBounds.y + (parentBounds.height - bounds.height) / 2);
	}

	public static WizardDialog createCenteredWizardDialog(Shell shell, int width, int height, IWizard wizard) {
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		dialog.getShell().setSize(width, height);
		centerDialog(shell, dialog);
		return dialog;
	}

	/**
	 * Sets the text (null as "") only when it differs, so no needless modify events are sent.
	 */
	public static void setText(CCombo combo, String text) {
		if (!Objects.equals(combo.getText(), text != null ? text : "")) { //$NON-NLS-1$
			combo.setText(text != null ? text : ""); //$NON-NLS-1$
		}
	}

	public static void setText(StyledText styledText, String text) {
		if (!Objects.equals(styledText.getText(), text != null ? text : "")) { //$NON-NLS-1$
			styledText.setText(text != null ? text : ""); //$NON-NLS-1$
		}
	}

	public static Label createSectionLabel(FormToolkit toolkit, Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		return label;
	}

	/**
	 * @return a Text after a label, both in the grid of parent
	 */
	public static Text createTextRow(FormToolkit toolkit, Composite parent, String label, int style) {
		toolkit.createLabel(parent, label);
		Text text = toolkit.createText(parent, "", style); //$NON-NLS-1$
		applyGrabHorizontallyGridData(text);
		return text;
	}

	public static IAction createToogleWordWrapAction(StyledText styledText) {
		IAction action = new Action(Messages.wordWrap, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				styledText.setWordWrap(isChecked());
			}
		};
		action.setToolTipText(Messages.wordWrap);
		action.setChecked(styledText.getWordWrap());
		return action;
	}

	/**
	 * @return a tab folder with one tab per title, the first selected
	 */
	public static CTabFolder createTabFolder(FormToolkit toolkit, Composite parent, String... tabTitles) {
		CTabFolder tabFolder = new CTabFolder(parent, SWT.FLAT | SWT.TOP | SWT.BORDER);
		toolkit.adapt(tabFolder, true, true);
		for (String title : tabTitles) {
			createTab(toolkit, tabFolder, title);
		}
		return tabFolder;
	}

	/**
	 * @return a tab folder whose selected tab the adapter remembers under id
	 */
	public static CTabFolder createTabFolder(FormToolkit toolkit, Composite parent, String id,
		TabFolderSelectionAdapter adapter) {
		CTabFolder tabFolder = createTabFolder(toolkit, parent);
		tabFolder.setData(KEY_TAB_ID, id);
		tabFolder.addSelectionListener(adapter);
		return tabFolder;
	}

	/**
	 * @return the composite of a new tab, with a GridLayout
	 */
	public static Composite createTab(FormToolkit toolkit, CTabFolder tabFolder, String title) {
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText(title);
		Composite composite = toolkit.createComposite(tabFolder);
		composite.setLayout(new GridLayout());
		item.setControl(composite);
		if (tabFolder.getSelectionIndex() < 0) {
			tabFolder.setSelection(item);
		}
		return composite;
	}

	public static TabFolderSelectionAdapter getTabFolderSelectionAdapter(IManagedForm managedForm) {
		return getFormData(managedForm, TabFolderSelectionAdapter.class, () -> new TabFolderSelectionAdapter());
	}

	public static ExpandableCompositeAdapter getExpandableCompositeAdapter(IManagedForm managedForm) {
		return getFormData(managedForm, ExpandableCompositeAdapter.class, () -> new ExpandableCompositeAdapter(managedForm));
	}

	private static <T> T getFormData(IManagedForm managedForm, Class<T> type, java.util.function.Supplier<T> factory) {
		Object data = managedForm.getForm().getData(type.getName());
		if (!type.isInstance(data)) {
			data = factory.get();
			managedForm.getForm().setData(type.getName(), data);
		}
		return type.cast(data);
	}

	/**
	 * @param outermost false for the innermost tab item around the control
	 * @return the tab item whose control contains control, or null
	 */
	public static CTabItem getTabItem(Control control, boolean outermost) {
		CTabItem found = null;
		for (Control c = control; c != null; c = c.getParent()) {
			if (c.getParent() instanceof CTabFolder) {
				for (CTabItem item : ((CTabFolder)c.getParent()).getItems()) {
					if (item.getControl() == c) {
						if (!outermost) {
							return item;
						}
						found = item;
					}
				}
			}
		}
		return found;
	}

	/**
	 * @return the number of children disposed
	 */
	public static int disposeChildren(Composite composite) {
		Control[] children = composite.getChildren();
		for (Control child : children) {
			child.dispose();
		}
		return children.length;
	}

	/**
	 * Lays out a changed control (with its new children) and its parents up to its scrolled form, which is reflowed.
	 */
	public static void controlChanged(Control control) {
		if (control instanceof Composite) {
			((Composite)control).layout(true, true);
		}
		for (Composite parent = control.getParent(); parent != null; parent = parent.getParent()) {
			// the form's content as a whole: rows beside the control (e.g. a status row) may have changed too
			parent.layout(true, parent instanceof SharedScrolledComposite);
			if (parent instanceof SharedScrolledComposite) {
				((SharedScrolledComposite)parent).reflow(true);
				break;
			}
		}
	}

	/**
	 * @return a hyperlink showing the action's image (or label when it has none) and tooltip
	 */
	public static ImageHyperlink createImageHyperlink(FormToolkit toolkit, Composite parent, DTRTViewer.IViewerAction action) {
		ImageHyperlink hyperlink = toolkit.createImageHyperlink(parent, SWT.NONE);
		if (action.getImage() != null) {
			hyperlink.setImage(action.getImage());
		} else {
			hyperlink.setText(action.getLabel());
		}
		hyperlink.setToolTipText(action.getLabel());
		return hyperlink;
	}

	public static ExpandableComposite createSectionExpandableComposite(FormToolkit toolkit, Composite parent, String title,
		ExpandableCompositeAdapter adapter) {
		return createSectionExpandableComposite(toolkit, parent,
			ExpandableComposite.SHORT_TITLE_BAR | ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT |
				ExpandableComposite.EXPANDED, title, adapter);
	}

	/**
	 * @return an expandable composite whose client is a composite with a 2-column GridLayout
	 */
	public static ExpandableComposite createSectionExpandableComposite(FormToolkit toolkit, Composite parent, int style,
		String title, ExpandableCompositeAdapter adapter) {
		ExpandableComposite composite = toolkit.createExpandableComposite(parent, style);
		composite.setText(title);
		Composite client = toolkit.createComposite(composite);
		client.setLayout(new GridLayout(2, false));
		composite.setClient(client);
		if (adapter != null) {
			adapter.restore(composite);
			composite.addExpansionListener(adapter);
		}
		return composite;
	}

	public static FormText createFormText(FormToolkit toolkit, Composite parent, int style) {
		FormText formText = new FormText(parent, style | SWT.WRAP);
		toolkit.adapt(formText, false, false);
		formText.setHyperlinkSettings(toolkit.getHyperlinkGroup());
		return formText;
	}

	/**
	 * @return the dirty editors of the page with their contexts
	 */
	public static Map<? extends IEditorPart, ? extends IOEPEContext> getDirtyEditorContextMap(IWorkbenchPage page,
		EditorContextProvider provider) {
		Map<IEditorPart, IOEPEContext> map = new LinkedHashMap<>();
		for (IEditorReference reference : page.getEditorReferences()) {
			IEditorPart editor = reference.getEditor(false);
			IOEPEContext context = editor != null && editor.isDirty() ? provider.getContext(editor) : null;
			if (context != null) {
				map.put(editor, context);
			}
		}
		return map;
	}

	/**
	 * @return the file of the editor's input, or null
	 */
	public static IFile getFile(IEditorPart editor) {
		return editor.getEditorInput() instanceof IFileEditorInput ? ((IFileEditorInput)editor.getEditorInput()).getFile() :
			editor.getEditorInput() != null ? editor.getEditorInput().getAdapter(IFile.class) : null;
	}

	/**
	 * Opens the file with the editor in the active page.
	 */
	public static IEditorPart openEditor(IFile file, String editorId) throws PartInitException {
		return IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, editorId);
	}
}
