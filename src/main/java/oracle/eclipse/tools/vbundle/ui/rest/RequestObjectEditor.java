package oracle.eclipse.tools.vbundle.ui.rest;

import java.util.List;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.context.command.IAddCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.ISetCommand;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.MultiValueViewer;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.ui.ObjectPropertyMultiValueEditor;
import oracle.eclipse.tools.common.NameValuePair;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.util.DescribableNameValuePair;
import oracle.eclipse.tools.ide.ui.rest.util.QueryParameterViewer;
import oracle.eclipse.tools.ide.ui.rest.util.RequestInputViewer;
import oracle.eclipse.tools.ide.ui.rest.util.RequestNameValueActionHandler;
import oracle.eclipse.tools.ide.ui.rest.util.RequestOutputViewer;
import oracle.eclipse.tools.rest.api.APIPackage;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RequestObject;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Custom editor for {@link RequestObject}. This editor is simply the
 * generic editor with the input, output, and query parameters shown from the
 * DTRT-specific request object in tab format.
 */
final class RequestObjectEditor extends ObjectPropertyMultiValueEditor {

    /**
     * Constructs new instance of request object editor.
     *
     * @param context REST service context.
     * @param object RequestObject.
     */
    public RequestObjectEditor(IRESTServiceContext context, RequestObject object) {
        // The third argument is passed to the generic editor unchanged. The tab folder is
        // requested here, before any controls exist, so that addControls can find it through
        // getTabFolder.
        super(context, object, false);
        setUseTabFolder(true);
    }

    /** {@inheritDoc} */
    @Override
    public void dispose() {
        // Clearing out ui
        requestInputViewer = null;
        // The viewers are released before the generic editor disposes. refresh checks each viewer
        // for null, so a later refresh will not reach them.
        requestOutputViewer = null;
        queryParameterViewer = null;

        super.dispose();
    }

    /** {@inheritDoc} */
    @Override
    protected void addControls(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
        // The generic editor builds its controls and tab folder first, so these tabs come after
        // its own. If no tab folder exists, none of the three viewers is created and their fields
        // stay null.
        super.addControls(managedForm, toolkit, parent);
        if (getTabFolder() != null) {
            // Setting up the required tabs
            Composite composite = DTRTUIUtil.createTab(toolkit, getTabFolder(), Messages.queryParametersLabel);
            ((GridLayout)composite.getLayout()).numColumns = 2;
            // Tabs appear in creation order: query parameters, then input, then output.
            queryParameterViewer = new QueryParameterViewer((IRESTServiceContext)getContext());
            DTRTUIUtil.applyGrabAllGridData(queryParameterViewer.createControl(managedForm, toolkit, composite));

            composite = DTRTUIUtil.createTab(toolkit, getTabFolder(), Messages.inputLabel);
            ((GridLayout)composite.getLayout()).numColumns = 2;
            requestInputViewer = new RequestInputViewer((IRESTServiceContext)getContext());
            DTRTUIUtil.applyGrabAllGridData(requestInputViewer.createControl(managedForm, toolkit, composite));

            composite = DTRTUIUtil.createTab(toolkit, getTabFolder(), Messages.outputLabel);
            ((GridLayout)composite.getLayout()).numColumns = 2;
            requestOutputViewer = new RequestOutputViewer((IRESTServiceContext)getContext());
            DTRTUIUtil.applyGrabAllGridData(requestOutputViewer.createControl(managedForm, toolkit, composite));

            // This runs only after all three tabs exist, so the selection can land on any of them.
            adjustTabFolderSelection(managedForm);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void refresh() {
        // The generic editor refreshes first. Each viewer then receives both the wrapper and the
        // decorated Request.
        super.refresh();

        // Getting the actual object based on persistence context
        RequestObject requestObject = (RequestObject)getObject();
        Request request = requestObject.getDecoratedObject();

        // Updating view inputs based on persistence context
        if (requestInputViewer != null) {
            requestInputViewer.setInput(requestObject, request);
        }
        if (requestOutputViewer != null) {
            requestOutputViewer.setInput(requestObject, request);
        }
        if (queryParameterViewer != null) {
            queryParameterViewer.setInput(requestObject, request);
        }
    }

    /**
     * Handles the command, giving the super editor the first chance and then
     * checking the tab viewers for a matching control.
     */
    @Override
    protected boolean doHandleCommand(ICommand command) {
        // The generic editor gets the first chance. After that the viewers are tried in a fixed
        // order (input, output, query parameters), and the first one that owns a control for the
        // command gets the selection.
        if (super.doHandleCommand(command)) {
            return true;
        }

        Control control = requestInputViewer.getControl(command);
        if (control != null) {
            selectControl(control);
            return true;
        }
        control = requestOutputViewer.getControl(command);
        if (control != null) {
            selectControl(control);
            return true;
        }
        control = queryParameterViewer.getControl(command);
        if (control != null) {
            selectControl(control);
            return true;
        }

        // Nothing found
        return false;
    }

    /**
     * Handles the add command for the generic viewer controls associated with
     * the request object in the form. The properties are tested for those
     * specifically associated with request and handled accordingly.
     */
    protected Object handleAdd(MultiValueViewer viewer, IAddCommand command) {
        // Only object properties are handled. For any other property the result is null and
        // nothing is added.
        return command.getProperty() instanceof IObjectProperty
                ? handleAction(viewer, command.getProperty(), DTRTViewer.ACTION_ADD)
                : null;
    }

    /**
     * Handles the set command for the generic viewer controls associated with
     * the request object in the form. The properties are tested for those
     * specifically associated with request and handled accordingly.
     */
    protected Object handleSet(MultiValueViewer viewer, ISetCommand command) {
        // This mirrors handleAdd but uses the edit action, so a set is processed as an edit of the
        // selected entry.
        return command.getProperty() instanceof IObjectProperty
               ? handleAction(viewer, command.getProperty(), MultiValueViewer.ACTION_EDIT)
               : null;
    }

    /**
     * Handles the appropriate action for the object property provided.
     *
     * @param viewer Viewer invoking the action.
     * @param objectProperty Property to process.
     * @param action Action to perform.
     * @return Details of added object.
     */
    private Object handleAction(MultiValueViewer viewer, IObjectProperty objectProperty, DTRTViewer.IViewerAction action) {
        // Test for HTTP headers list property
        if (objectProperty == RequestObject.PROPERTY_HTTP_HEADERS) {
            // Setting up the action handler and processing request
            RequestNameValueActionHandler actionHandler = new RequestNameValueActionHandler(
                    (IRESTServiceContext)getContext(), APIPackage.Literals.REQUEST__HEADERS) {

                        // Viewer entries must be DescribableNameValuePair wrappers. The handler is
                        // given the NameValuePair they decorate, not the wrapper.
                        @Override
                        protected NameValuePair toNameValuePair(Object viewerObject) {
                            // Returning the decorated name value pair
                            return ((DescribableNameValuePair)viewerObject).getDecoratedObject();
                        }
                    };
            // The handler acts on the Request decorated by this editor's object, so it must be set
            // before handleAction runs.
            actionHandler.setRequest(((RequestObject)getObject()).getDecoratedObject());

            // Processing action and checking for anything
            List<? extends NameValuePair> list = actionHandler.handleAction(viewer, action);
            // Only the first returned pair is wrapped and returned, and any further entries are
            // not passed back. An empty list falls through to null.
            if (!list.isEmpty()) {
                // Returning first entry of list for persisting
                return new DescribableNameValuePair(list.get(0));
            }
        }

        // This is also reached for every property other than the HTTP headers property, which is
        // matched by identity.
        return null;
    }

    private RequestInputViewer requestInputViewer;

    private RequestOutputViewer requestOutputViewer;

    private QueryParameterViewer queryParameterViewer;
}
