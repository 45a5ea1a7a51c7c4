/*
 * Serves as the base for a typed property of model objects. The public getValue and setValue cast
 * the object to T and delegate to doGetValue and doSetValue, which subclasses implement. validate
 * checks a required value first and then calls the validateValue hook. By default the property is
 * optional, free-valued, single-valued and single-line, and its label comes from the constructor
 * argument.
 */
package oracle.eclipse.tools.adf.dtrt.vcommon.object;

import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.command.IContextCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.StringDescriptor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * A property of objects of type T; subclasses read and write the value in
 * {@link #doGetValue(IOEPEContext, IObject)} and {@link #doSetValue(IContextCommand, IObject, Object)}.
 */
public abstract class BaseObjectProperty<T extends IObject> implements IObjectProperty {
	/**
	 * getDescriptor, getLabelforWidget, toString and the status message in validate all read the
	 * label from here.
	 */
	private final StringDescriptor descriptor;

	public BaseObjectProperty(String label) {
		descriptor = new StringDescriptor(label);
	}

	@Override
	public IDescriptor getDescriptor() {
		return descriptor;
	}

	@Override
	public abstract Class<? extends T> getObjectType();

	@Override
	public String getLabelforWidget() {
		return descriptor.getLabel();
	}

	@Override
	public boolean isRequired(IOEPEContext context, IObject object) {
		return false;
	}

	@Override
	public List<?> getPossibleValues(IOEPEContext context, IObject object) {
		return Collections.emptyList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public final Object getValue(IOEPEContext context, IObject object) {
		// The cast to T is unchecked because of erasure, so an object of the wrong type fails only
		// where a subclass uses it as T.
		return doGetValue(context, (T)object);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void setValue(IContextCommand command, IObject object, Object value) throws Exception {
		doSetValue(command, (T)object, value);
	}

	/**
	 * Reports a missing required value, then the problems found by
	 * {@link #validateValue(MultiStatus, IOEPEContext, IObject, Object)}.
	 */
	@Override
	public IStatus validate(IOEPEContext context, IObject object, Object value) {
		MultiStatus multiStatus = new MultiStatus(DTRTUtil.PLUGIN_ID, IStatus.OK, descriptor.getLabel(), null);
		// A required property with a null or "" value gets one error built from the required text
		// and the widget label, and validateValue is skipped.
		if (isRequired(context, object) && (value == null || "".equals(value))) { //$NON-NLS-1$
			multiStatus.add(DTRTUtil.createErrorStatus(NLS.bind(Messages.required, getLabelforWidget())));
		} else {
			try {
				validateValue(multiStatus, context, object, value);
			} catch (Exception e) {
				// An exception from validateValue becomes an error entry instead of escaping
				// validate.
				multiStatus.add(DTRTUtil.createErrorStatus(DTRTUtil.toString(e)));
			}
		}
		// An OK result is the shared Status.OK_STATUS, not an empty MultiStatus. Otherwise the
		// MultiStatus carries the most severe of its entries.
		return multiStatus.isOK() ? Status.OK_STATUS : multiStatus;
	}

	/**
	 * Adds the problems of value to multiStatus; none by default.
	 */
	protected void validateValue(MultiStatus multiStatus, IOEPEContext context, IObject object, Object value)
		throws Exception {
	}

	@Override
	public boolean isMultilineWidget() {
		return false;
	}

	@Override
	public boolean isMultiValued() {
		// Subclasses with several values override this and getMultiValueHandler together, since
		// the default handler is null.
		return false;
	}

	@Override
	public IMultiValueHandler getMultiValueHandler() {
		return null;
	}

	protected abstract Object doGetValue(IOEPEContext context, T object);

	/**
	 * Writes the value; runs inside the given context command.
	 */
	protected abstract void doSetValue(IContextCommand command, T object, Object value) throws Exception;

	@Override
	public String toString() {
		return descriptor.getLabel();
	}
}
