/*
 * Editor page "RESTAPI" of RESTServiceEditor, showing the service's API objects in an outline
 * block and in a separate outline view. It accepts editor selections only when the first element
 * is an API object. It validates the whole context tree from the root and passes the resulting
 * object-to-status map to the editor.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.editor.EditorPage;
import oracle.eclipse.tools.adf.dtrt.ui.editor.OutlineView;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTBundleIcon;
import oracle.eclipse.tools.adf.dtrt.util.DTRTObjectUtil;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

class RESTAPIPage extends EditorPage<IRESTServiceContext> {

	/**
	 * Name of the dialog settings section this page returns from getDialogSettingsSectionName.
	 */
	private static final String DIALOG_SETTINGS_SECTION_NAME = "RESTAPIDialogSettings"; //$NON-NLS-1$
	
	public RESTAPIPage(RESTServiceEditor editor) {
		super(editor, "RESTAPI", Messages.restAPIPageTitle); //$NON-NLS-1$
	}
	
	@Override
	protected Image getPageImage() {
		return DTRTUIUtil.getImage(DTRTBundleIcon.RESTAPI);
	}
	
	@Override
	protected void applyEditorHelpContext(Control control) {
		HelpContext.RESTAPI_EDITOR.apply(control);
	}
	
	@Override
	protected String getDialogSettingsSectionName() {
		return DIALOG_SETTINGS_SECTION_NAME;
	}
	
	@Override
	protected RESTAPIOutlineBlock createOutlineBlock() {
		return new RESTAPIOutlineBlock(this);
	}

	@Override
	protected OutlineView<IRESTServiceContext> createOutlineView(FormToolkit toolkit) {
		// The outline view builds its own RESTAPIOutline with a settings section name different
		// from the block's, so the two outlines keep separate settings.
		return new OutlineView<IRESTServiceContext>(this, toolkit) {
			@Override
			protected RESTAPIOutline createOutline() {
				return new RESTAPIOutline(RESTAPIPage.this, "RESTAPIOutline.OutlineView");
			}
		};
	}
	
	@Override
	protected boolean canHandleEditorSelection(ISelection selection, ICommand command) {
		// Only the first selected element is checked. A selection whose first element is not an
		// API object is not handled by this page.
		Object object = DTRTUIUtil.getFirstElement(selection);
		
		if (object instanceof IRESTObject && getContext().isAPIObject((IRESTObject) object)) {
			return true;
		}
		
		return false;
	}

	@Override
	protected void validateObjects(IProgressMonitor monitor) {
		// Validation starts at the context root with the given monitor. The resulting map of
		// objects to statuses goes to the editor's updateValidationMap.
		Map<IObject, IStatus> map = DTRTObjectUtil.validate(getContext(), getContext().getRoot(), true, monitor);

		getEditor().updateValidationMap(map);
	}
}
