/*
 * Editor page of RESTServiceEditor that shows the service's data types. It builds a master-details
 * block and a separate outline view, both backed by DataTypesOutline under different identifiers.
 * It claims only editor selections whose first element is a data-type object. It validates the
 * context's whole domain and hands the results to the editor.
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

class DataTypesPage extends EditorPage<IRESTServiceContext> {
    /**
     * Section under which this page's dialog settings are stored, apart from other pages.
     */
    private static final String DIALOG_SETTINGS_SECTION_NAME = "DataTypesDialogSettings";

    public DataTypesPage(RESTServiceEditor editor) {
        super(editor, "DataTypes", Messages.dataTypesPageTitle); //$NON-NLS-1$
    }

    @Override
    protected Image getPageImage() {
        return DTRTUIUtil.getImage(DTRTBundleIcon.TYPES);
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
    protected DataTypesOutlineBlock createOutlineBlock() {
        return new DataTypesOutlineBlock(this);
    }

    @Override
    protected OutlineView<IRESTServiceContext> createOutlineView(FormToolkit toolkit) {
        // Anonymous subclass so the outline view shows the same data-type tree as the block, under
        // its own identifier.
        return new OutlineView<IRESTServiceContext>(this, toolkit) {
                @Override
                protected DataTypesOutline createOutline() {
                    return new DataTypesOutline(DataTypesPage.this,
                        "DataTypesOutline.OutlineView"); //$NON-NLS-1$
                }
            };
    }

    @Override
    protected boolean canHandleEditorSelection(ISelection selection, ICommand command) {
        // Only the first selected element decides, and the command plays no part; a selection
        // whose first element is not a data-type object is refused.
        Object object = DTRTUIUtil.getFirstElement(selection);
        if (object instanceof IRESTObject &&
            getContext().isDataTypeObject((IRESTObject)object)) {
            return true;
        }
        return false;
    }

    @Override
    protected void validateObjects(IProgressMonitor monitor) {
        // Validates the whole domain of the context, not only the data types, and passes the
        // results to the editor.
        Map<IObject, IStatus> map = DTRTObjectUtil.validate(getContext(), getContext().getDomain(),
            true, monitor);
        getEditor().updateValidationMap(map);
    }
}
