/*
 * Edits an attribute object in a form. The standard property rows are kept, but the type property
 * row is replaced by a describable viewer whose Browse action opens a list dialog of the allowed
 * data types. Two expandable sections are added that list where the attribute is used in
 * representations and in unique indexes. addControls must run before refresh, because refresh
 * passes the current model attribute to both usage viewers. Selections made in those viewers come
 * back through the two select callbacks and are forwarded to the editor's object selection
 * listeners.
 */
package oracle.eclipse.tools.vbundle.ui.rest;

import java.util.Arrays;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.context.command.ISetCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.provider.DescribableLabelProvider;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DescribableViewer2;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.ObjectSimplePropertyBindingHelper;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.ui.ObjectPropertiesEditor;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.ui.ObjectPropertyUIUtil;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.rest.api.Representation;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RequestObject;
import oracle.eclipse.tools.vbundle.rest.object.type.AttributeObject;
import oracle.eclipse.tools.vbundle.rest.object.type.ComplexTypeObject;
import oracle.eclipse.tools.vbundle.rest.object.type.UniqueIndexObject;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;

final class AttributeObjectEditor extends ObjectPropertiesEditor
    implements RepresentationUsageViewer.IRepresentationUsageSelectionListener, UniqueIndexUsageViewer.IUniqueIndexUsageSelectionListener {

    /**
     * Created in addControls and set to null in dispose, so it is null outside that span.
     */
    private RepresentationUsageViewer representationUsageViewer;
    private UniqueIndexUsageViewer uniqueIndexUsageViewer;

    public AttributeObjectEditor(IRESTServiceContext context, AttributeObject object) {
        super(context, object, false);
    }

    @Override
    public void dispose() {
        representationUsageViewer = null;
        uniqueIndexUsageViewer = null;
        super.dispose();
    }

    @Override
    protected void addControls(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
        super.addControls(managedForm, toolkit, parent);

        // Both usage sections are built the same way and span two grid columns, so they stretch
        // across the parent's full width.
        ExpandableComposite requestComposite = DTRTUIUtil.createSectionExpandableComposite(toolkit, parent,
                ExpandableComposite.SHORT_TITLE_BAR |
                ExpandableComposite.COMPACT | ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT,
                Messages.representationUsage,
                DTRTUIUtil.getExpandableCompositeAdapter(managedForm));
        DTRTUIUtil.applyGrabAllGridData(requestComposite).horizontalSpan = 2;
        DTRTUIUtil.ExpandableCompositeAdapter.adjustLayout(requestComposite);

        representationUsageViewer = new RepresentationUsageViewer((IRESTServiceContext)getContext(), this);
        // The viewer's control is placed in the section's client composite rather than in parent,
        // so it collapses together with the section.
        DTRTUIUtil.applyGrabAllGridData(representationUsageViewer.createControl(managedForm, toolkit, (Composite)requestComposite.getClient())).horizontalSpan = 2;

        ExpandableComposite uniqueIndexComposite = DTRTUIUtil.createSectionExpandableComposite(toolkit, parent,
                ExpandableComposite.SHORT_TITLE_BAR |
                ExpandableComposite.COMPACT | ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT,
                Messages.uniqueIndexUsage,
                DTRTUIUtil.getExpandableCompositeAdapter(managedForm));
        DTRTUIUtil.applyGrabAllGridData(uniqueIndexComposite).horizontalSpan = 2;
        DTRTUIUtil.ExpandableCompositeAdapter.adjustLayout(uniqueIndexComposite);

        uniqueIndexUsageViewer = new UniqueIndexUsageViewer((IRESTServiceContext)getContext(), this);
        DTRTUIUtil.applyGrabAllGridData(uniqueIndexUsageViewer.createControl(managedForm, toolkit, (Composite)uniqueIndexComposite.getClient())).horizontalSpan = 2;
    }

    @Override
    protected ObjectSimplePropertyBindingHelper<?> renderObjectProperty(IManagedForm managedForm, FormToolkit toolkit,
                                                                        Composite parent, IObjectProperty objectProperty) {
        // Only the type property gets a custom row, matched by identity with the PROPERTY_TYPE
        // constant; every other property uses the inherited rendering.
        return objectProperty == AttributeObject.PROPERTY_TYPE ?
            renderTypeProperty(managedForm, toolkit, parent) :
            super.renderObjectProperty(managedForm, toolkit, parent, objectProperty);
    }

    private ObjectSimplePropertyBindingHelper<?> renderTypeProperty(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
        // When the clicked link's target is a model object, listeners are asked to select it,
        // letting the user jump to that object.
        IHyperlinkListener hyperlinkListener = new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                Object object = e.getHref();
                if (object instanceof IObject) {
                    notifyObjectSelectionListeners(new StructuredSelection(object));
                }
            }
        };
        // Handles only the Browse action itself; any other action falls through to the base
        // executor.
        DTRTViewer.IViewerActionExecutor actionExecutor = new ObjectPropertyUIUtil.BasicViewerActionExecutor() {
            @Override
            protected boolean doExecuteAction(final DTRTViewer viewer, DTRTViewer.IViewerAction action) throws Exception {
                final IObjectProperty objectProperty = getViewerData(viewer).getObjectProperty();
                if (action == DTRTViewer.ACTION_BROWSE) {
                    List<?> possibleValues = objectProperty.getPossibleValues(AttributeObjectEditor.this.getContext(),
                                                                              AttributeObjectEditor.this.getObject());
                    // With no allowed types, an error dialog is shown instead of an empty list,
                    // and the action reports false.
                    if (possibleValues.isEmpty()) {
                        MessageDialog.openError(viewer.getShell(), Messages.selectDataTypeTitle, Messages.selectNoDataTypeMessage);
                    } else {
                        final ListDialog dialog = new ListDialog(viewer.getShell()) {
                            @Override
                            protected Control createDialogArea(Composite container) {
                                Control control = super.createDialogArea(container);
                                // The base class has already built the table and applied the
                                // initial selection; setting it again with reveal scrolls the
                                // preselected type into view.
                                ISelection selection = getTableViewer().getSelection();
                                if (!selection.isEmpty()) {
                                    getTableViewer().setSelection(selection, true/*reveal*/);
                                }

                                return control;
                            }
                        };
                        dialog.setTitle(Messages.selectDataTypeTitle);
                        dialog.setMessage(Messages.selectDataTypeMessage);
                        dialog.setContentProvider(ArrayContentProvider.getInstance());
                        dialog.setLabelProvider(new DescribableLabelProvider());
                        Object value = objectProperty.getValue(AttributeObjectEditor.this.getContext(),
                                                               AttributeObjectEditor.this.getObject());
                        // With no current type, the first candidate is preselected; it exists
                        // because the empty case was handled above.
                        if (value == null) {
                            value = possibleValues.get(0);
                        }
                        dialog.setInitialElementSelections(Arrays.asList(value));
                        dialog.setInput(possibleValues);
                        // create() is called explicitly so the table viewer exists before tooltips
                        // and the selection listener are attached; open() then reuses the created
                        // shell.
                        dialog.create();
                        ColumnViewerToolTipSupport.enableFor(dialog.getTableViewer());
                        dialog.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
                            @Override
                            public void selectionChanged(SelectionChangedEvent event) {
                                // Keeps OK disabled while nothing is selected, so pressing OK
                                // always yields a selection; the null check guards against events
                                // arriving before the button bar exists.
                                if (dialog.getOkButton() != null) {
                                    dialog.getOkButton().setEnabled(!event.getSelection().isEmpty());
                                }
                            }
                        });
                        if (dialog.open() == Window.OK) {
                            Object[] selectedObjects = dialog.getResult();
                            // The list allows a single selection, so exactly one element is
                            // expected; the assert is checked only when assertions are enabled.
                            assert selectedObjects.length == 1;

                            // The new type is applied through a set command created by the
                            // context, not written to the model directly.
                            ISetCommand command = AttributeObjectEditor.this.getContext().createCommand(ISetCommand.class);
                            command.setObject(AttributeObjectEditor.this.getObject());
                            command.setProperty(objectProperty);
                            command.setValue(selectedObjects[0]);
                            AttributeObjectEditor.this.getContext().setExecuteCommand(command).execute(null);
                            return true;
                        }
                    }

                    // Reached when no types exist or the dialog was cancelled.
                    return false;
                }

                return super.doExecuteAction(viewer, action);
            }
        };
        // Browse is enabled only while at least one candidate type exists, and the value is shown
        // as plain text when the viewer input is not an IObject. The cast throws ClassCastException
        // if the viewer is not a DescribableViewer2.
        DTRTViewer.IViewerActionEnablementHandler actionEnablementHandler = new DTRTViewer.IViewerActionEnablementHandler() {
            @Override
            public void handleActionEnablement(DTRTViewer viewer) {
                ObjectPropertyUIUtil.ViewerData data = ObjectPropertyUIUtil.ViewerData.getViewerData(viewer);
                IObjectProperty objectProperty = data.getObjectProperty();
                viewer.setActionEnabled(DTRTViewer.ACTION_BROWSE, !objectProperty.getPossibleValues(AttributeObjectEditor.this.getContext(),
                                                                                                   AttributeObjectEditor.this.getObject()).isEmpty());
                ((DescribableViewer2)viewer).renderAsText(!(viewer.getInput() instanceof IObject));
            }
        };
        // Browse is the only action offered on this row; the helper is registered with
        // addBindingHelper like the inherited rows.
        ObjectSimplePropertyBindingHelper<?> bindingHelper =
            ObjectPropertyUIUtil.createDescribableViewerRow(getContext(), getObject(), AttributeObject.PROPERTY_TYPE, toolkit, parent, hyperlinkListener,
                                                            actionExecutor, actionEnablementHandler, new DTRTViewer.IViewerAction[]{DTRTViewer.ACTION_BROWSE});
        return addBindingHelper(bindingHelper);
    }

    @Override
    public void refresh() {
        super.refresh();

        // The cast assumes the edited object is an AttributeObject wrapping an Attribute, and the
        // usage viewers must already exist; if addControls has not run, this throws
        // NullPointerException.
        Attribute attribute = ((AttributeObject)getObject()).getDecoratedObject();
        representationUsageViewer.setInput(attribute);
        uniqueIndexUsageViewer.setInput(attribute);
    }

    @Override
    public void select(RequestObject requestObject, Representation representation) {
        // Only the request is passed on; the representation argument is not used.
        notifyObjectSelectionListeners(new StructuredSelection(requestObject));
    }

    @Override
    public void select(UniqueIndexObject uniqueIndexObject) {
        // Selection is forwarded only for indexes owned by a complex type: the index is first
        // handed to the editor client, then the owning complex type is selected.
        IRESTObject parent = uniqueIndexObject.getParent();
        if (parent instanceof ComplexTypeObject) {
            ComplexTypeObject complexTypeObject = (ComplexTypeObject)parent;

            // getClient may be null, and in that case only the selection notification happens.
            if (getClient() != null) {
                getClient().addObject(uniqueIndexObject);
            }
            notifyObjectSelectionListeners(new StructuredSelection(complexTypeObject));
        }
    }
}
