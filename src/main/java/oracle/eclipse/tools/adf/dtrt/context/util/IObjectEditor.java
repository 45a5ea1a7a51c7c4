package oracle.eclipse.tools.adf.dtrt.context.util;

import oracle.eclipse.tools.adf.dtrt.object.IObject;

/**
 * An editor of one object.
 */
public interface IObjectEditor {
	/**
	 * Creates object editors.
	 */
	interface IObjectEditorProvider {
		/**
		 * @return a new editor of the kind for the object, or <code>null</code>
		 */
		<T extends IObjectEditor> T createObjectEditor(Class<T> type, IObject object);
	}
}
