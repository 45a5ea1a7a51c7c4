package oracle.eclipse.tools.adf.dtrt.vcommon.object;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.common.util.Pair;

/**
 * Changes the values of a multi-valued property; called from inside context commands. A negative
 * index means that the value itself is looked up.
 */
public interface IMultiValueHandler {
	/**
	 * @return the index of the added value; a negative index adds at the end
	 */
	int add(IOEPEExecutableContext context, IObject object, Object value, int index) throws Exception;

	/**
	 * @return the removed value and its index
	 */
	Pair<?, Integer> remove(IOEPEExecutableContext context, IObject object, int index, Object value) throws Exception;

	/**
	 * @return the index the value had
	 */
	int reorder(IOEPEExecutableContext context, IObject object, Object value, int index, int newIndex) throws Exception;

	/**
	 * Replaces value (or the value at index) by newValue.
	 *
	 * @return the replaced value
	 */
	Object set(IOEPEExecutableContext context, IObject object, Object value, int index, Object newValue) throws Exception;
}
