package oracle.eclipse.tools.adf.dtrt.context.command;

import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;

/**
 * Adds a value to a multi-valued property of an object, at the index or at the end when it is negative.
 */
public interface IAddCommand extends IContextCommand {
	IAddCommand setObject(IObject object);

	IAddCommand setProperty(IObjectProperty property);

	IAddCommand setValue(Object value);

	IAddCommand setIndex(int index);

	IObject getObject();

	IObjectProperty getProperty();

	Object getValue();

	int getIndex();
}
