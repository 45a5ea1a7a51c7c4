package oracle.eclipse.tools.adf.dtrt.context.command;

import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;

/**
 * Creates a child of an object, of one of the types the context's
 * {@link oracle.eclipse.tools.adf.dtrt.context.util.INewObjectProvider#getCreatableTypes(IObject) creatable types}.
 */
public interface ICreateObjectCommand extends IContextCommand {
	ICreateObjectCommand setParent(IObject parent);

	ICreateObjectCommand setType(ITypedDescribable type);

	/**
	 * @param id the name of the new object; <code>null</code> for a generated unique one
	 */
	ICreateObjectCommand setId(String id);

	/**
	 * @return the new object after execution, or <code>null</code>
	 */
	IObject getCreatedObject();
}
