package oracle.eclipse.tools.adf.dtrt.context.command;

import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;

/**
 * Moves a value of a multi-valued property to a new index. Without a property it moves the object itself among its siblings.
 */
public interface IReorderCommand extends IContextCommand {
	IReorderCommand setObject(IObject object);

	IReorderCommand setProperty(IObjectProperty property);

	IReorderCommand setValue(Object value);

	IReorderCommand setIndex(int index);

	IReorderCommand setNewIndex(int newIndex);

	int getNewIndex();

	IObject getObject();

	IObjectProperty getProperty();

	Object getValue();

	int getIndex();
}
