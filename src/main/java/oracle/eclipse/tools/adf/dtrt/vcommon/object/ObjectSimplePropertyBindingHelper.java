package oracle.eclipse.tools.adf.dtrt.vcommon.object;

import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.context.command.ISetCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Binds one single-valued property of an object to the control T editing it: the control shows
 * {@link #getValue()} and passes the user's input to {@link #setValue(Object)}.
 */
public class ObjectSimplePropertyBindingHelper<T> {
	private final IOEPEExecutableContext context;
	private final IObject object;
	private final IObjectProperty objectProperty;
	private final T control;

	public ObjectSimplePropertyBindingHelper(IOEPEExecutableContext context, IObject object,
		IObjectProperty objectProperty, T control) {
		this.context = context;
		this.object = object;
		this.objectProperty = objectProperty;
		this.control = control;
	}

	public IOEPEExecutableContext getContext() {
		return context;
	}

	public IObject getObject() {
		return object;
	}

	public IObjectProperty getObjectProperty() {
		return objectProperty;
	}

	public T getControl() {
		return control;
	}

	public Object getValue() {
		return objectProperty.getValue(context, object);
	}

	/**
	 * Validates the value and, when valid and different from the current one, sets it with a set
	 * command of the context (so it can be undone).
	 *
	 * @return the validation status
	 */
	public IStatus setValue(Object value) throws CoreException, InterruptedException {
		IStatus status = objectProperty.validate(context, object, value);
		if (DTRTUtil.canPerformOperation(status) && !Objects.equals(value, getValue())) {
			ISetCommand command = context.createCommand(ISetCommand.class);
			command.setObject(object).setProperty(objectProperty).setValue(value);
			context.setExecuteCommand(command).execute(null);
		}
		return status;
	}
}
