/*
 * Base for viewers that show one model object of type T in a form and send edits back as EMF
 * commands through a REST service context. Callers create the control once with createControl,
 * then set the input. setInput stores the object and calls refresh, which reaches the subclass
 * doRefresh only once the control exists. When the main control is disposed, dispose clears the
 * viewer's references, so later refresh and execute calls do nothing.
 */
package oracle.eclipse.tools.ide.ui.rest.util;

import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFCommandRunnable;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseObjectViewer<T extends BaseObject> {
	private IRESTServiceContext context;
	private T input;
	private Object affectedObject; // this is needed when EMF commands are executed...see #execute(EMFCommandRunnable)
	private Control mainControl;

	public BaseObjectViewer(IRESTServiceContext context) {
		this.context = Objects.requireNonNull(context);
	}

	protected void dispose() {
		context = null;
		input = null;
		affectedObject = null;
		mainControl = null;
	}

	public final IRESTServiceContext getContext() {
		return context;
	}

	public final void setInput(T input) {
		setInput(null, input);
	}
	
	/**
	 * The affected object travels with the input so that execute can add it to every command it
	 * runs. The one-argument setInput resets it to null.
	 */
	public final void setInput(Object affectedObject, T input) {
		this.affectedObject = affectedObject;
		this.input = input;
		refresh();
	}
	
	public Object getAffectedObject() {
		return affectedObject;
	}

	public final T getInput() {
		return input;
	}

	/**
	 * Builds the control only on the first call and returns null on any later call, so callers
	 * must keep the first result. The dispose listener ties the viewer's state to the widget's
	 * lifetime.
	 */
	public final Control createControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
		if (mainControl == null) {
			mainControl = doCreateControl(managedForm, toolkit, parent);
			mainControl.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					dispose();
				}
			});
			return mainControl;
		}
		return null;
	}

	protected abstract Control doCreateControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent);

	/** The control created by doCreateControl, null before creation. */
	public Control getControl() {
		return mainControl;
	}

	public final void refresh() {
		if (mainControl != null) {
			doRefresh();
		}
	}

	protected abstract void doRefresh();

	/**
	 * Does nothing before the control exists or after disposal. Otherwise it adds the affected
	 * object, if set, to the runnable, stores the built command in the context, and runs it using
	 * the control's shell.
	 */
	protected final void execute(EMFCommandRunnable runnable) {
		if (mainControl != null) {
			if (getAffectedObject() != null) {
				runnable.getAffectedObjects().add(getAffectedObject());
			}
			getContext().setExecuteCommand(EMFCommandRunnable.createCommand(getContext(), runnable));
			DTRTUIUtil.executeWithoutProgressMonitorDialog(mainControl.getShell(), getContext(), null);
		}
	}
}
