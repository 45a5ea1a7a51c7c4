package oracle.eclipse.tools.adf.dtrt.context.command;

import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;

/**
 * Sets the value of a property of an object.
 */
public interface ISetCommand extends IContextCommand {
	ISetCommand setObject(IObject object);

	ISetCommand setProperty(IObjectProperty property);

	ISetCommand setValue(Object value);

	IObject getObject();

	IObjectProperty getProperty();

	Object getValue();
}
