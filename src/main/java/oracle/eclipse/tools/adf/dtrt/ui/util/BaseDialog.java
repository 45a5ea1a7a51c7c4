package oracle.eclipse.tools.adf.dtrt.ui.util;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A resizable title area dialog with a title and a message; subclasses add their controls in
 * {@link #addControls(FormToolkit, Composite)}.
 */
public abstract class BaseDialog extends TitleAreaDialog {
	private final String title;
	private final String message;
	private FormToolkit toolkit;

	protected BaseDialog(Shell parentShell, String title, String message) {
		super(parentShell);
		this.title = title;
		this.message = message;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout());
		DTRTUIUtil.applyGrabAllGridData(composite);
		setTitle(title);
		setMessage(message);
		toolkit = new FormToolkit(parent.getDisplay());
		addControls(toolkit, composite);
		return area;
	}

	@Override
	public boolean close() {
		if (toolkit != null) {
			toolkit.dispose();
			toolkit = null;
		}
		return super.close();
	}

	/**
	 * Adds the controls of the dialog to parent, which has a GridLayout.
	 */
	protected abstract void addControls(FormToolkit toolkit, Composite parent);
}
