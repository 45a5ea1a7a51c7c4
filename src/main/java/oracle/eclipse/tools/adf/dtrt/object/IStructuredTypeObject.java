package oracle.eclipse.tools.adf.dtrt.object;

import java.util.List;

/**
 * An object with children of type C.
 */
public interface IStructuredTypeObject<C> extends IObject {
	List<? extends C> getChildren();

	/**
	 * @return true when a descendant may appear more than once below this object, so walks must
	 *         not descend into it
	 */
	boolean mayHaveRepeatedDescendants();
}
