package oracle.eclipse.tools.vbundle.ui.rest;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.ui.ObjectPropertiesEditor;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.rest.api.Representation;
import oracle.eclipse.tools.type.SimpleType;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RequestObject;
import oracle.eclipse.tools.vbundle.rest.object.type.SimpleTypeObject;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Custom editor for {@link SimpleTypeObject}. This editor is the generic
 * properties editor with an additional section showing where the simple type
 * is used in representations.
 */
final class SimpleTypeObjectEditor extends ObjectPropertiesEditor
        implements RepresentationUsageViewer.IRepresentationUsageSelectionListener {

    /**
     * Constructs new instance of simple type object editor.
     *
     * @param context REST service context.
     * @param object {@link SimpleTypeObject}.
     */
    public SimpleTypeObjectEditor(IRESTServiceContext context, SimpleTypeObject object) {
        // The third argument is passed to the generic properties editor unchanged.
        super(context, object, false);
    }

    /** {@inheritDoc} */
    @Override
    public void dispose() {
        // Clearing out ui
        representationUsageViewer = null;

        // The viewer is released before the generic editor disposes.
        super.dispose();
    }

    /** {@inheritDoc} */
    @Override
    protected void addControls(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
        super.addControls(managedForm, toolkit, parent);

        // The usage section is added below the generic property controls, so the generic editor
        // must build its controls first.
        ExpandableComposite requestComposite = DTRTUIUtil.createSectionExpandableComposite(toolkit, parent,
                ExpandableComposite.SHORT_TITLE_BAR |
                ExpandableComposite.COMPACT | ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT,
                Messages.representationUsage, DTRTUIUtil.getExpandableCompositeAdapter(managedForm));
        // The section spans two columns of the parent grid so it takes the full width under the
        // property rows.
        DTRTUIUtil.applyGrabAllGridData(requestComposite).horizontalSpan = 2;
        DTRTUIUtil.ExpandableCompositeAdapter.adjustLayout(requestComposite);
        representationUsageViewer = new RepresentationUsageViewer((IRESTServiceContext)getContext(), this);
        // The viewer is placed in the section's client area. The cast requires that client to be a
        // Composite.
        DTRTUIUtil.applyGrabAllGridData(representationUsageViewer.createControl(managedForm, toolkit, (Composite)
                requestComposite.getClient())).horizontalSpan = 2;
    }

    /** {@inheritDoc} */
    @Override
    public void refresh() {
        // The generic editor refreshes first. The viewer then receives the SimpleType decorated by
        // this editor's object, which the cast requires.
        super.refresh();

        // Getting the actual object based on persistence context
        SimpleType type = ((SimpleTypeObject)getObject()).getDecoratedObject();

        representationUsageViewer.setInput(type);
    }

    /** {@inheritDoc} */
    @Override
    public void select(RequestObject requestObject, Representation representation) {
        // Only the request is published as the new selection, and the representation argument is
        // not used.
        notifyObjectSelectionListeners(new StructuredSelection(requestObject));
    }

    private RepresentationUsageViewer representationUsageViewer;
}
