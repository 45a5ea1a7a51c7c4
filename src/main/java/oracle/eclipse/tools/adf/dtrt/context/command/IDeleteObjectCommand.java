package oracle.eclipse.tools.adf.dtrt.context.command;

import java.util.List;

import oracle.eclipse.tools.adf.dtrt.object.IObject;

/**
 * Deletes objects.
 */
public interface IDeleteObjectCommand extends IContextCommand {
	IDeleteObjectCommand setObjects(List<? extends IObject> objects);

	/**
	 * @return <code>true</code> if the command can delete the object
	 */
	boolean canDelete(IObject object);
}
