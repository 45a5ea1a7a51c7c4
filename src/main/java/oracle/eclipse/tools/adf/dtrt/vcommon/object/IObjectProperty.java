package oracle.eclipse.tools.adf.dtrt.vcommon.object;

import java.util.List;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.command.IContextCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.IDescribable;

import org.eclipse.core.runtime.IStatus;

/**
 * An editable property of the objects of one type. Values are read with
 * {@link #getValue(IOEPEContext, IObject)} and written from inside a context command with
 * {@link #setValue(IContextCommand, IObject, Object)}; multi-valued properties are changed through
 * their {@link IMultiValueHandler}.
 */
public interface IObjectProperty extends IDescribable {
	/**
	 * @return the type of the value (of each element for a multi-valued property)
	 */
	Class<?> getType();

	/**
	 * @return the type of the objects that have this property
	 */
	Class<?> getObjectType();

	/**
	 * @return the label shown next to the widget editing the value
	 */
	String getLabelforWidget();

	boolean isRequired(IOEPEContext context, IObject object);

	/**
	 * @return the values to choose from, empty when the value is free
	 */
	List<?> getPossibleValues(IOEPEContext context, IObject object);

	Object getValue(IOEPEContext context, IObject object);

	void setValue(IContextCommand command, IObject object, Object value) throws Exception;

	/**
	 * @return OK, or the problems of the value as the new value of the object's property
	 */
	IStatus validate(IOEPEContext context, IObject object, Object value);

	boolean isMultilineWidget();

	boolean isMultiValued();

	/**
	 * @return the handler of a multi-valued property, otherwise null
	 */
	IMultiValueHandler getMultiValueHandler();
}
