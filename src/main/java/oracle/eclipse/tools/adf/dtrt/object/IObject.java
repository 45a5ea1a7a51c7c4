package oracle.eclipse.tools.adf.dtrt.object;

import java.util.List;

import oracle.eclipse.tools.adf.dtrt.util.IDisposable;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;

/**
 * A node of a context's object tree.
 */
public interface IObject extends ITypedDescribable, IDisposable {
	/**
	 * @return the parent, or null for a root
	 */
	IObject getParent();

	/**
	 * @return the id of the object, unique among the objects of its tree
	 */
	String getId();

	boolean isDisposed();

	/**
	 * @return true when the object no longer belongs to its tree
	 */
	boolean isDeleted();

	/**
	 * @return the editable properties, in display order
	 */
	List<? extends IObjectProperty> getObjectProperties();
}
