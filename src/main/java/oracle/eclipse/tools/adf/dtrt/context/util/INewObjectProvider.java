package oracle.eclipse.tools.adf.dtrt.context.util;

import java.util.List;

import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;

/**
 * Tells which objects can be created where.
 */
public interface INewObjectProvider {
	/**
	 * @return the types of the children that can be created under the parent, never <code>null</code>
	 */
	List<? extends ITypedDescribable> getCreatableTypes(IObject parent);

	/**
	 * @return a unique id for a new object of the type under the parent, or <code>null</code> to let the
	 *         creation choose one
	 */
	String computeUniqueId(IObject parent, ITypedDescribable creatableType, String baseId);

	boolean canModifyId(ITypedDescribable type);
}
