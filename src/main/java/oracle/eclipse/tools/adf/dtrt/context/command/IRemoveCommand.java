package oracle.eclipse.tools.adf.dtrt.context.command;

import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;

/**
 * Removes a value from a multi-valued property of an object, found by the index or, when it is negative, by the value.
 */
public interface IRemoveCommand extends IContextCommand {
	IRemoveCommand setObject(IObject object);

	IRemoveCommand setProperty(IObjectProperty property);

	IRemoveCommand setValue(Object value);

	IRemoveCommand setIndex(int index);

	IObject getObject();

	IObjectProperty getProperty();

	Object getValue();

	int getIndex();
}
