/*
 * Provides an editor page for composing an HTTP request, sending it and inspecting the response.
 * The page edits one ClientObject across three areas. The resource section holds the method and
 * address. The request tabs hold headers, query parameters and input. The response section shows
 * status, headers, raw and rendered content, plus an optional data type tree. User edits never
 * change the model directly: they become commands executed through the context, and handleCommand
 * and doRefresh then bring the widgets back in line. Sending asks for variable values and possibly
 * credentials, runs the call under a progress dialog, keeps the resulting ResponseObject and
 * redraws the response area.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import oracle.eclipse.tools.adf.dtrt.command.CompoundCommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommandDecorator;
import oracle.eclipse.tools.adf.dtrt.command.IRunnableCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.editor.BaseDetailPage;
import oracle.eclipse.tools.adf.dtrt.ui.editor.EditorPage;
import oracle.eclipse.tools.adf.dtrt.ui.editor.OutlineBlock;
import oracle.eclipse.tools.adf.dtrt.ui.editor.OutlineView;
import oracle.eclipse.tools.adf.dtrt.ui.util.CComboContentAdapter;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.util.MultipleInputControl;
import oracle.eclipse.tools.adf.dtrt.ui.util.MultipleInputDialog;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.MultiValueViewer;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.TableViewerComparator;
import oracle.eclipse.tools.adf.dtrt.util.DTRTBundleIcon;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.ImageManager;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFRemoveCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFSetCommandRunnable;
import oracle.eclipse.tools.ide.rest.context.IImportClientDataCommand;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.util.ClientObjectCommandRunnable;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.ide.rest.util.SetAuthenticationInformationCommandRunnable;
import oracle.eclipse.tools.ide.ui.rest.editor.contenttypehandler.ContentTypeHandlerUtil;
import oracle.eclipse.tools.ide.ui.rest.providers.DataTypesContentProvider;
import oracle.eclipse.tools.ide.ui.rest.util.ConnectionUtil;
import oracle.eclipse.tools.ide.ui.rest.util.EnumerationComboViewer;
import oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl;
import oracle.eclipse.tools.ide.ui.rest.util.QueryParameterActionHandler;
import oracle.eclipse.tools.ide.ui.rest.util.QueryParameterControl;
import oracle.eclipse.tools.ide.ui.rest.util.RESTUIUtil;
import oracle.eclipse.tools.ide.ui.rest.util.RequestInputViewer;
import oracle.eclipse.tools.ide.ui.rest.util.RequestNameValueActionHandler;
import oracle.eclipse.tools.rest.api.APIFactory;
import oracle.eclipse.tools.rest.api.APIPackage;
import oracle.eclipse.tools.rest.api.HTTPMethod;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.RequestInputType;
import oracle.eclipse.tools.rest.client.ClientObject;
import oracle.eclipse.tools.rest.runtime.address.AddressUtil;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.util.ConnectionURIUtil;
import oracle.eclipse.tools.rest.runtime.util.Pair;
import oracle.eclipse.tools.rest.runtime.util.RuntimeUtil;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.util.OEPEUtil;
import oracle.eclipse.tools.util.rest.api.VariableDefinition;
import oracle.eclipse.tools.util.rest.client.ClientUtil;
import oracle.eclipse.tools.util.rest.client.ConnectionHelper;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandler;
import oracle.eclipse.tools.util.rest.client.security.AuthenticationInformation;
import oracle.eclipse.tools.util.rest.client.security.OAuth2Code;
import oracle.eclipse.tools.util.type.TypeUtil;
import oracle.eclipse.tools.util.type.domainhelper.JavaDomainHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Editor page holding both the widgets and the state they share: the edited client object, the
 * authentication information and the last response. createContent must run before the refresh
 * methods, which use the widgets without null checks. doRefresh and execute test resourceControl
 * to skip work until then. dispose unregisters what the page added to the context and the status
 * line, then drops every reference.
 */
final class RESTClientPage extends EditorPage<IRESTServiceContext> {
    /**
     * Auto complete field which computes the proposals on the fly, right before they are requested.
     */
    static class LocalAutoCompleteField {
        /**
         * Proposal provider whose list is replaced each time proposals are requested, so the popup
         * always reflects the latest combo history and connections.
         */
        private SimpleContentProposalProvider proposalProvider;
        /**
         * Adapter binding the provider to the control; it is also asked whether the proposal popup
         * is currently open.
         */
        private ContentProposalAdapter adapter;

        /**
         * Builds the provider and the adapter. The given proposals are only the starting list; a
         * subclass can replace it in aboutToGetProposals before every lookup.
         */
        public LocalAutoCompleteField(Control control, IControlContentAdapter controlContentAdapter, String[] proposals) {
            // create the proposal provider
            proposalProvider = new SimpleContentProposalProvider(proposals) {
                @Override
                public IContentProposal[] getProposals(String contents, int position) {
                    // The hook runs before the superclass filters, so proposals set from inside it
                    // already apply to the lookup in progress.
                    aboutToGetProposals();
                    return super.getProposals(contents, position);
                }
            };
            // With filtering on, only proposals matching the current contents are listed.
            proposalProvider.setFiltering(true);

            // Set up the content proposal
            adapter = new ContentProposalAdapter(control, controlContentAdapter, proposalProvider, null, null);
            // Keys still reach the control while the popup is open, so typing keeps editing the
            // combo text.
            adapter.setPropagateKeys(true);
            // Accepting a proposal replaces the whole content of the control rather than inserting
            // at the caret.
            adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
        }

        /**
         * The address traverse listener uses this to tell an Enter meant for the popup apart from
         * one meant to send the request.
         */
        public boolean isProposalPopupOpen() {
            return adapter.isProposalPopupOpen();
        }

        /**
         * Empty by default; the address combo's field overrides it to rebuild the proposals from
         * the combo items and known connections.
         */
        protected void aboutToGetProposals() {
        }

        public void setProposals(String[] proposals) {
            proposalProvider.setProposals(proposals);
        }
    }

    /**
     * Creates the toolbar action that sends the request. A null runnable turns run into a no-op.
     */
    static IAction createSendRequestAction(Runnable sendRequestRunnable) {
        Action action = new Action(null, DTRTUIUtil.getImageDescriptor(DTRTBundleIcon.ACTION_NAV_GO)) {
            public void run() {
                if (sendRequestRunnable != null) {
                    sendRequestRunnable.run();
                }
            }
        };
        action.setToolTipText(Messages.sendRequest);
        /*
         * The action is enabled once the address of the client object refers to a valid full address.
         */
        action.setEnabled(false);
        return action;
    }

    /**
     * Receives the ignored font lookup failures and the type mapping warnings from getInput.
     */
    private static final Logger LOGGER = Logger.getLogger(RESTClientPage.class.getName());
    /**
     * Page id handed to the superclass constructor.
     */
    static final String ID = "RESTClient";
    /**
     * Section name returned by getDialogSettingsSectionName.
     */
    private static final String DIALOG_SETTINGS_SECTION_NAME = "RESTIDEClientDialogSettings";
    /**
     * JFace font registry key; when it resolves to a font, that font is used for the raw response
     * text.
     */
    private static final String BLOCK_SELECTION_MODE_FONT = "org.eclipse.ui.workbench.texteditor.blockSelectionModeFont";
    /** The client object which is currently edited by the client page. */
    private ClientObject clientObject;
    /** The resource control area containing the request's method and address. */
    private Control resourceControl;
    /** The request method combo viewer. */
    private EnumerationComboViewer<HTTPMethod> methodComboViewer;
    /** The address combo. */
    private CCombo addressCombo;
    /**
     * The auto complete field of the address combo.
     */
    private LocalAutoCompleteField addressComboAutoCompleteField;
    /** Clears the resource area. */
    private IAction clearResourceAction;
    /** Set the authentication to access the resource. */
    private IAction authenticationAction;
    /** The authentication information used to access the REST service. */
    private AuthenticationInformation authenticationInformation;
    /** The handler of connection changes this page registered on the context's connection helper. */
    private Consumer<ConnectionHelper> connectionChangeHandler;
    /** Sends the specific request at the given address. */
    private IAction sendRequestAction;
    /** Displays messages of the selected text in the status line. */
    private StatusLineContributionItem addressStatusLineContributionItem;
    /** The sash form for request and response areas. */
    private SashForm requestResponseSashForm;
    /** The clear request detail action. */
    private IAction clearRequestDetailsAction;
    /** The request header control. */
    private NameValuePairControl requestHeaderControl;
    /** The query parameter control. */
    private NameValuePairControl queryParameterControl;
    /** The client object's input viewer. */
    private RequestInputViewer requestInputViewer;
    /** The object computing from the HTTP response. */
    private ResponseObject responseObject;
    /** The renderable content's for the HTTP response. */
    private ContentTypeHandler.Content<?> content;
    /** The clear response action. */
    private IAction clearResponseAction;
    /** The clear previous response on the client object change. */
    private IAction clearResponseOnChangeAction;
    /** The response status text. */
    private Text responseStatusText;
    /** The image hyperlink allowing to redirect the current client object to the new response request URI. */
    private ImageHyperlink redirectHyperlink;
    /** The response header viewer. */
    private TableViewer responseHeaderViewer;
    /** The response raw text word wrap action. */
    private IAction responseRawToogleWordWrapAction;
    /** The action allowing to switch between show binary as string or hex dump. */
    private IAction toogleShowBinaryAsStringAction;
    /** The raw text control. */
    private StyledText responseRawStyledText;
    /**
     * The content composite responsible to display the <code>Content</code>'s control, resp. removing it.
     */
    private Composite contentComposite;
    /**
     * The list of content type handler available in this page.
     */
    private List<ContentTypeHandler<?>> contentTypeHandlers;
    /** The show data type action. */
    private IAction toogleShowDataTypesAction;
    /** The data types viewer. */
    private MultiValueViewer dataTypeViewer;
    /** The manage connections hyperlink. */
    private ImageHyperlink manageConnectionHyperlink;

    /**
     * Creates a new REST client page.
     * 
     * @param editor
     *        The owning REST service editor.
     */
    public RESTClientPage(RESTServiceEditor editor) {
        super(editor, ID, Messages.restClientPageTitle);
    }

    /**
     * Releases what the page registered outside itself before nulling the fields. The handler list
     * is cleared, the connection handler is removed from the context's connection helper, the
     * authentication information and rendered content are disposed, and the status line item is
     * taken out of the editor's status line. super.dispose runs only after all of this.
     */
    @Override
    public void dispose() {
        // Forget all registered content type handlers.
        if (contentTypeHandlers != null) {
            contentTypeHandlers.clear();
            contentTypeHandlers = null;
        }
        clientObject = null;
        resourceControl = null;
        methodComboViewer = null;
        addressCombo = null;
        addressComboAutoCompleteField = null;
        clearResourceAction = null;
        authenticationAction = null;
        // The connection helper belongs to the context, which may outlive this page.
        if (connectionChangeHandler != null) {
            // Without this removal the helper would keep calling handleConnectionChange on a page
            // that no longer has a client object or widgets.
            getContext().getConnectionHelper().removeConnectionChangeHandler(connectionChangeHandler);
            connectionChangeHandler = null;
        }
        if (authenticationInformation != null) {
            authenticationInformation.dispose();
            authenticationInformation = null;
        }
        sendRequestAction = null;
        if (addressStatusLineContributionItem != null) {
            IActionBars actionBars = getEditorSite().getActionBars();
            if (actionBars != null) {
                // The item was added to the shared status line in createResourceControl; if it is
                // not removed it stays visible after the page is gone.
                actionBars.getStatusLineManager().remove(addressStatusLineContributionItem);
            }
            addressStatusLineContributionItem = null;
        }
        requestResponseSashForm = null;
        clearRequestDetailsAction = null;
        requestHeaderControl = null;
        queryParameterControl = null;
        requestInputViewer = null;
        responseObject = null;
        if (content != null) {
            content.dispose();
            content = null;
        }
        clearResponseAction = null;
        clearResponseOnChangeAction = null;
        responseStatusText = null;
        redirectHyperlink = null;
        responseHeaderViewer = null;
        responseRawToogleWordWrapAction = null;
        toogleShowBinaryAsStringAction = null;
        responseRawStyledText = null;
        contentComposite = null;
        toogleShowDataTypesAction = null;
        dataTypeViewer = null;
        manageConnectionHyperlink = null;
        super.dispose();
    }

    /**
     * Setter of the client object.
     * 
     * @param clientObject
     *        The new client object.
     */
    public void setClientObject(ClientObject clientObject) {
        // The authentication is derived from the new object's address before refresh, so the
        // refreshed widgets and the authentication icon describe the same address.
        this.clientObject = clientObject;
        handleConnectionChange(getContext().getConnectionHelper());
        refresh();
    }

    /**
     * Getter of the client object.
     * 
     * @return The client object.
     */
    public ClientObject getClientObject() {
        // Lazily creates an empty client object with a fresh Request, so this getter never returns
        // null. The field itself can still be null, and code that reads the field directly checks
        // for that.
        if (clientObject == null) {
            clientObject = new ClientObject();
            clientObject.setRequest(APIFactory.eINSTANCE.createRequest());
        }
        return clientObject;
    }

    @Override
    protected void applyEditorHelpContext(Control control) {
        HelpContext.RESTCLIENT_EDITOR.apply(control);
    }
    
    @Override
    protected Image getPageImage() {
        return DTRTUIUtil.getImage(DTRTBundleIcon.REST_CLIENT);
    }

    @Override
    protected String getDialogSettingsSectionName() {
        return DIALOG_SETTINGS_SECTION_NAME;
    }
    
    @Override
    protected OutlineBlock<IRESTServiceContext> createOutlineBlock() {
        // The page has no outline block.
        return null;
    }

    @Override
    protected OutlineView<IRESTServiceContext> createOutlineView(FormToolkit toolkit) {
        // The page has no outline view.
        return null;
    }

    @Override
    protected boolean canHandleEditorSelection(ISelection selection, ICommand command) {
        // Accepts a selection whose first element is not an IObject and either is a ClientObject
        // or comes with a command wrapping, possibly through decorators, an EMF runnable on a
        // request feature or a ClientObjectCommandRunnable. Any IObject selection is refused
        // regardless of the command.
        Object o = DTRTUIUtil.getFirstElement(selection);
        if (!(o instanceof IObject)) {
            if ((o instanceof ClientObject) || getEMFCommandRunnable(command) != null || (getClientObjectCommandRunnable(command) != null)) {
                return true;
            }
        }
        return false;
    }

    public void addContentTypeHandlers(Iterable<? extends ContentTypeHandler<?>> handlers) {
        // A null iterable is ignored; each element goes through addContentTypeHandler, so null and
        // duplicate entries are skipped there.
        if (handlers != null) {
            for (ContentTypeHandler<?> handler : handlers) {
                addContentTypeHandler(handler);
            }
        }
    }

    public void addContentTypeHandler(ContentTypeHandler<?> handler) {
        if (handler != null) {
            // The list is created on first add and set back to null by removeContentTypeHandler
            // once empty, so null means no handlers are registered.
            if (contentTypeHandlers == null) {
                contentTypeHandlers = new LinkedList<>();
            }
            // Equal handlers are added once; the list keeps registration order and is passed as is
            // to ContentTypeHandlerUtil.computeContent.
            if (!contentTypeHandlers.contains(handler)) {
                contentTypeHandlers.add(handler);
            }
        }
    }

    public void removeContentTypeHandler(ContentTypeHandler<?> handler) {
        // Short-circuit order matters: remove runs only for a non-null handler and list, and the
        // list is dropped only if something was removed and nothing is left.
        if (handler != null && contentTypeHandlers != null && contentTypeHandlers.remove(handler) && contentTypeHandlers.isEmpty()) {
            contentTypeHandlers = null;
        }
    }

    @Override
    protected Control createContent(IManagedForm managedForm, Composite parent) {
        // Builds the page: an import action in the form toolbar, the resource section on top, and
        // below it a horizontal sash with the request details on the left and the response on the
        // right. refresh is called at the end so the new widgets show the current client object at
        // once.
        FormToolkit toolkit = managedForm.getToolkit();
        IAction importDataAction = new Action() {
            public void run() {
                handleImportData();
            }
        };
        importDataAction.setToolTipText(Messages.importClientData);
        importDataAction.setImageDescriptor(DTRTUIUtil.getImageDescriptor(DTRTBundleIcon.ACTION_IMPORT));
        // Import is offered only when the context can create an IImportClientDataCommand; the
        // check runs once, when the page content is created.
        importDataAction.setEnabled(getContext().createCommand(IImportClientDataCommand.class) != null);
        IToolBarManager toolBarManager = managedForm.getForm().getToolBarManager();
        toolBarManager.add(importDataAction);
        toolBarManager.update(true);
        Composite composite = toolkit.createComposite(parent);
        // Twenty pixels of vertical spacing separate the resource section from the sash, with the
        // default horizontal spacing and a ten pixel top and bottom margin.
        GridLayoutFactory.fillDefaults().spacing(LayoutConstants.getSpacing().x, 20).margins(0, 10).applyTo(composite);
        resourceControl = createResourceControl(managedForm, toolkit, composite);
        DTRTUIUtil.applyGrabHorizontallyGridData(resourceControl);
        requestResponseSashForm = new SashForm(composite, SWT.HORIZONTAL);
        toolkit.adapt(requestResponseSashForm);
        DTRTUIUtil.applyGrabAllGridData(requestResponseSashForm);
        Composite requestComposite = toolkit.createComposite(requestResponseSashForm);
        GridLayoutFactory.fillDefaults().applyTo(requestComposite);
        GridData requestGridData = DTRTUIUtil.applyGrabAllGridData(createRequestDetailsControl(managedForm, toolkit, requestComposite));
        // Small size hints let the control shrink.
        requestGridData.heightHint = 5;
        requestGridData.widthHint = 5;
        Composite responseComposite = toolkit.createComposite(requestResponseSashForm);
        GridLayoutFactory.fillDefaults().applyTo(responseComposite);
        GridData responseGridData = DTRTUIUtil.applyGrabAllGridData(createResponseControl(managedForm, toolkit, responseComposite));
        // Small size hints let the control shrink.
        responseGridData.heightHint = 5;
        responseGridData.widthHint = 5;
        // Equal weights give request and response half of the width each.
        requestResponseSashForm.setWeights(new int[] { 5, 5 });
        // resourceControl is set by now, so doRefresh actually refreshes the resource and request
        // controls.
        refresh();
        return composite;
    }
    
    /**
     * Gives a clear action the shared clear icon and the given tooltip, returning the same action
     * so the call can be nested inside renderAction.
     */
    private IAction adjustClearAction(IAction clearAction, String toolTipText) {
        clearAction.setToolTipText(toolTipText);
        clearAction.setImageDescriptor(DTRTUIUtil.getImageDescriptor(RESTBundleIcon.ACTION_CLEAR));
        return clearAction;
    }

    /**
     * Builds the resource section: a toolbar with clear, authentication and send actions, a method
     * combo, and an address row with the combo, a compose hyperlink and a manage connection
     * hyperlink. It also registers the connection change handler on the context's helper, which
     * dispose removes again.
     */
    private Control createResourceControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
        Section section = BaseDetailPage.createSection(managedForm, toolkit, parent, Messages.resource, true, Section.EXPANDED);
        section.marginWidth = 5;
        ToolBar toolBar = new ToolBar(section, SWT.HORIZONTAL);
        section.setTextClient(toolBar);
        clearResourceAction = new Action() {
            @Override
            public void run() {
                // clear=true makes refreshResourceControl build and execute the reset commands,
                // but only while the clear action is enabled.
                refreshResourceControl(true, true);
            }
        };
        DTRTUIUtil.renderAction(toolBar, adjustClearAction(clearResourceAction, Messages.clearResource));
        authenticationAction = new Action(null, DTRTUIUtil.getImageDescriptor(RESTBundleIcon.NOT_AUTHENTICATED_USER)) {
            @Override
            public void run() {
                handleAuthentication();
            }
        };
        authenticationAction.setToolTipText(Messages.authenticationInformation);
        DTRTUIUtil.renderAction(toolBar, authenticationAction);
        // Kept in a field so dispose can remove exactly this instance from the helper.
        connectionChangeHandler = this::handleConnectionChange;
        getContext().getConnectionHelper().addConnectionChangeHandler(connectionChangeHandler);
        sendRequestAction = createSendRequestAction(this::handleSendRequest);
        DTRTUIUtil.renderAction(toolBar, sendRequestAction);
        // Focus given to the section client is forwarded to the address combo, so focusing the
        // resource area puts the caret in the address.
        Composite client = new Composite(section, SWT.NONE) {
            @Override
            public boolean setFocus() {
                return addressCombo.setFocus();
            }
        };
        toolkit.adapt(client);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(client);
        section.setClient(client);
        DTRTUIUtil.createSectionLabel(toolkit, client, Messages.methodLabel);
        methodComboViewer = new EnumerationComboViewer<>(HTTPMethod.class);
        // Read-only: the method can only be picked from the enumeration literals, never typed.
        CCombo methodCombo = methodComboViewer.createCCombo(client, SWT.BORDER | SWT.READ_ONLY);
        toolkit.adapt(methodCombo, true, true);
        methodCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Every selection goes through handleMethod, which issues a command only when the
                // chosen method differs from the request's.
                handleMethod();
            }
        });
        /*
         * Sends the request when hitting enter in the address combo.
         */
        TraverseListener comboTraverseListener = new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent e) {
                /*
                 * If the auto complete field is opened the traversal is related to combo itself so only when the popup is not opened, we perform our
                 * action.
                 */
                if (!addressComboAutoCompleteField.isProposalPopupOpen()) {
                    // Only Enter reacts, and only while sending is possible; clearing doit stops
                    // the key from also performing its default traversal. With sending disabled,
                    // Enter behaves as usual.
                    if (e.character == SWT.CR) {
                        if (sendRequestAction.isEnabled()) {
                            handleSendRequest();
                            e.doit = false;
                        }
                    }
                }
            }
        };
        /*
         * Installing status line item action, so we will be able to display message in the status line.
         */
        IActionBars actionBars = getEditorSite().getActionBars();
        if (actionBars != null) {
            IStatusLineManager manager = actionBars.getStatusLineManager();
            if (manager != null) {
                // Status line entry about 30 characters wide that shows the caret position or
                // selection range of the address combo.
                addressStatusLineContributionItem = new StatusLineContributionItem("AddessStatusLine", 30);
                addressStatusLineContributionItem.setVisible(true);
                manager.add(addressStatusLineContributionItem);
                actionBars.updateActionBars();
            }
        }
        DTRTUIUtil.createSectionLabel(toolkit, client, Messages.addressLabel);
        Composite addressComposite = toolkit.createComposite(client, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(addressComposite);
        DTRTUIUtil.applyGrabHorizontallyGridData(addressComposite);
        addressCombo = createCCombo(toolkit, addressComposite, false);
        toolkit.adapt(addressCombo);
        // The small width hint lets the combo shrink instead of growing to fit a long address.
        DTRTUIUtil.applyGrabHorizontallyGridData(addressCombo).widthHint = 5;
        addressCombo.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Every text change, typed or set by refreshResourceControl, goes through
                // handleAddress, which ignores text equal to the model's address so refreshing
                // issues no command.
                handleAddress();
            }
        });
        // Shows the caret offset when nothing is selected and the start and end through
        // addressSelection otherwise; for example a caret after seven characters shows 7, and
        // selecting the first four characters binds 0 and 4. Empty text hides the entry with a
        // blank text.
        final Runnable addressStatusLineHandler = () -> {
            if (addressStatusLineContributionItem != null) {
                Point selection = addressCombo.getSelection();
                if (selection != null && !StringUtil.isEmpty(addressCombo.getText())) {
                    if (selection.x == selection.y) {
                        addressStatusLineContributionItem.setText(Integer.toString(selection.x));
                        addressStatusLineContributionItem.setVisible(true);
                    }
                    else {
                        addressStatusLineContributionItem.setText(NLS.bind(Messages.addressSelection, selection.x, selection.y));
                        addressStatusLineContributionItem.setVisible(true);
                    }
                }
                else {
                    addressStatusLineContributionItem.setText(" ");
                    addressStatusLineContributionItem.setVisible(false);
                }
            }
        };
        // Re-run after key releases, mouse releases and focus gains, the events after which the
        // caret or selection may have moved.
        addressCombo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                addressStatusLineHandler.run();
            }
        });
        addressCombo.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                addressStatusLineHandler.run();
            }
        });
        addressCombo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                addressStatusLineHandler.run();
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Leaving the combo hides the entry so a stale position is not shown while another
                // control has focus.
                if (addressStatusLineContributionItem != null) {
                    addressStatusLineContributionItem.setText(" ");
                    addressStatusLineContributionItem.setVisible(false);
                }
            }
        });
        // The listener reads addressComboAutoCompleteField only when a key arrives, by which time
        // the field below has been created.
        addressCombo.addTraverseListener(comboTraverseListener);
        // Starts with no proposals; the real list is built on each request by the override below.
        addressComboAutoCompleteField = new LocalAutoCompleteField(addressCombo, new CComboContentAdapter(), StringUtil.EMPTY_STRING_ARRAY) {
            @Override
            protected void aboutToGetProposals() {
                /*
                 * Combine the items of the address combo with the known connections.
                 */
                String[] proposals = addressCombo.getItems();
                // Without a connection helper, or with no connections, the proposals are just the
                // combo items.
                ConnectionHelper connectionHelper = getContext().getConnectionHelper();
                if (connectionHelper != null) {
                    // Each connection name is turned into its connection URI string so it can be
                    // offered as an address.
                    List<String> connections = connectionHelper.getURLConnectionNames().stream()
                            .map(n -> ConnectionURIUtil.toConnectionURIString(n)).collect(Collectors.toList());
                    if (!connections.isEmpty()) {
                        // Combo items go to the front in their own order and each value appears
                        // once. Example: items [a, b] and connections [c, a]: i=1 removes b
                        // (absent) and inserts it first, giving [b, c, a]; i=0 moves a first,
                        // giving [a, b, c].
                        if (proposals.length > 0) {
                            // Add at the beginning, keeping the order of the combo items.
                            for (int i = proposals.length - 1; i >= 0; i--) {
                                // move items at the beginning.
                                connections.remove(proposals[i]);
                                connections.add(0, proposals[i]);
                            }
                        }
                        proposals = connections.stream().toArray(size -> new String[size]);
                    }
                }
                setProposals(proposals);
            }
        };
        // Opens a path composer seeded with the current address; see handleComposeAddress.
        Hyperlink addressComposerHyperlink = RESTUIUtil.createComposePathHyperlink(toolkit, addressComposite);
        addressComposerHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                handleComposeAddress();
            }
        });
        // setAddress switches this link's tooltip between editing and using a connection depending
        // on the address.
        manageConnectionHyperlink = RESTUIUtil.createManageConnectionHyperlink(toolkit, addressComposite, false);
        manageConnectionHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                manageConnection();
            }
        });
        return section;
    }

    /**
     * Request details section with a clear action and three tabs, headers, query parameters and
     * input; the tab items are filled by index 0, 1 and 2 in the order the tab names are passed.
     */
    private Control createRequestDetailsControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
        clearRequestDetailsAction = new Action() {
            @Override
            public void run() {
                // Clears through commands when the clear action is enabled; otherwise it only
                // refreshes the controls.
                refreshRequestDetailControl(true, true);
            }
        };
        adjustClearAction(clearRequestDetailsAction, Messages.clearRequestDetail);
        Pair<? extends Composite, CTabFolder> pair = createSectionWithTabFolder(managedForm, toolkit, parent, new IAction[] { clearRequestDetailsAction },
                Messages.requestDetails, new String[] { Messages.requestHeadersLabel, Messages.queryParametersLabel, Messages.inputLabel });
        DTRTUIUtil.applyGrabAllGridData(createRequestHeaderControl(managedForm, toolkit, (Composite) pair.getElement2().getItem(0).getControl()));
        DTRTUIUtil.applyGrabAllGridData(createQueryParameterControl(getContext(), managedForm, toolkit,
                (Composite) pair.getElement2().getItem(1).getControl()));
        DTRTUIUtil.applyGrabAllGridData(createInputControl(managedForm, toolkit, (Composite) pair.getElement2().getItem(2).getControl()));
        return pair.getElement1();
    }

    /**
     * Builds the response section. Its tab folder sits in a sash so the data type tree can appear
     * beside it, and a row above the sash holds the redirect link and the status text.
     */
    private Control createResponseControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
        toogleShowDataTypesAction = new Action("", IAction.AS_CHECK_BOX) {
            public void run() {
                // The viewer's parent is the sash that createSectionWithTabFolder created because
                // sash=true was passed.
                SashForm sashForm = (SashForm) dataTypeViewer.getControl().getParent();
                if (toogleShowDataTypesAction.isChecked()) {
                    // The tree gets its input on the first show only; later shows just refresh it.
                    if (dataTypeViewer.getInput() == null) {
                        dataTypeViewer.setInput(getContext());
                    }
                    else {
                        dataTypeViewer.refresh();
                    }
                    // Weights saved while hiding are reused on the next show; the first show falls
                    // back to an even 5:5 split.
                    int[] weights = (int[]) dataTypeViewer.getData("weights");
                    if (weights == null) {
                        weights = new int[] { 5, 5 };
                    }
                    sashForm.setWeights(weights);
                    sashForm.setMaximizedControl(null); // Restore
                }
                else {
                    // Weights are saved before maximizing so the user's split survives; maximizing
                    // the first child, the tab folder, hides the tree.
                    dataTypeViewer.setData("weights", sashForm.getWeights());
                    sashForm.setMaximizedControl(sashForm.getChildren()[0]); // Minimize
                }
            }
        };
        toogleShowDataTypesAction.setImageDescriptor(DTRTUIUtil.getImageDescriptor(RESTBundleIcon.TYPES));
        toogleShowDataTypesAction.setToolTipText(Messages.showDataTypes);
        toogleShowDataTypesAction.setChecked(false); // Collapsed
        clearResponseAction = new Action() {
            @Override
            public void run() {
                // clear=true drops the response object before the area is redrawn.
                refreshResponseControl(true, null);
            }
        };
        // refreshResponseControl enables it once a response holds a status, headers or an entity.
        clearResponseAction.setEnabled(false);
        adjustClearAction(clearResponseAction, Messages.clearResponse);
        // Plain check box with no behaviour of its own; refreshResourceControl and
        // refreshRequestDetailControl read its state and clear the response on every refresh while
        // it is checked.
        clearResponseOnChangeAction = new Action("", IAction.AS_CHECK_BOX) {
            @Override
            public void run() {
                /*
                 * Do nothing: we check explicitly if the action is checked or not.
                 */
            }
        };
        clearResponseOnChangeAction.setImageDescriptor(DTRTUIUtil.getImageDescriptor(RESTBundleIcon.ACTION_PINCLEAR));
        clearResponseOnChangeAction.setToolTipText(Messages.clearResponseOnChange);
        clearResponseOnChangeAction.setChecked(false);
        Pair<Section, CTabFolder> pair = createSectionWithTabFolder(managedForm, toolkit, parent, new IAction[] { toogleShowDataTypesAction,
                clearResponseAction, clearResponseOnChangeAction }, Messages.response, true,
                new String[] { Messages.responseHeadersLabel, Messages.rawContentLabel, Messages.renderedContentLabel });
        pair.getElement1().clientVerticalSpacing = 3;
        // The tab folder's parent is the sash, since this section was built with sash=true.
        SashForm sashForm = (SashForm) pair.getElement2().getParent();
        Composite composite = (Composite) pair.getElement1().getClient();
        Composite textComposite = toolkit.createComposite(composite);
        // Moving the row above the sash keeps the status and redirect link outside the area the
        // data type tree splits.
        textComposite.moveAbove(sashForm);
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(textComposite);
        DTRTUIUtil.applyGrabHorizontallyGridData(textComposite);
        redirectHyperlink = toolkit.createImageHyperlink(textComposite, SWT.NONE);
        redirectHyperlink.setLayoutData(new GridData());
        redirectHyperlink.setImage(DTRTUIUtil.getImage(RESTBundleIcon.ACTION_REDIRECT));
        redirectHyperlink.setToolTipText(Messages.redirectToolTipText);
        redirectHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                /*
                 * Holding CTRL also sends the redirected request.
                 */
                handleRedirection((e.getStateMask() & SWT.CTRL) == SWT.CTRL);
            }
        });
        // Hidden and excluded from layout until a response carries a Location;
        // refreshResponseControl toggles both flags together.
        redirectHyperlink.setVisible(false);
        ((GridData) redirectHyperlink.getLayoutData()).exclude = true;
        responseStatusText = DTRTUIUtil.createTextRow(toolkit, textComposite, Messages.status, SWT.READ_ONLY);
        responseStatusText.setText(Messages.noStatus);
        DTRTUIUtil.applyGrabAllGridData(createResponseHeaderControl(managedForm, toolkit, (Composite) pair.getElement2().getItem(0).getControl()));
        DTRTUIUtil.applyGrabAllGridData(createRawContentControl(managedForm, toolkit, (Composite) pair.getElement2().getItem(1).getControl()));
        DTRTUIUtil.applyGrabAllGridData(createRenderedContentControl(managedForm, toolkit, (Composite) pair.getElement2().getItem(2).getControl()));
        MultiValueViewer.MultiValueViewerCreationOptions options = MultiValueViewer.MultiValueViewerCreationOptions
                .createDefaultTreeViewerCreationOptions(true);
        PatternFilter patternFilter = new PatternFilter();
        options.setPatternFilter(patternFilter);
        options.setContentProvider(new DataTypesContentProvider());
        dataTypeViewer = new MultiValueViewer();
        dataTypeViewer.createControl(toolkit, sashForm, options);
        // The tree starts hidden, matching the unchecked toggle action.
        sashForm.setMaximizedControl(sashForm.getChildren()[0]); // Minimize
        return pair.getElement1();
    }

    private Pair<Section, CTabFolder> createSectionWithTabFolder(IManagedForm managedForm, FormToolkit toolkit, final Composite parent,
            IAction[] sectionActions, String title, String... tabs) {
        // Same section without a sash around the tab folder.
        return createSectionWithTabFolder(managedForm, toolkit, parent, sectionActions, title, false, tabs);
    }

    private Pair<Section, CTabFolder> createSectionWithTabFolder(IManagedForm managedForm, FormToolkit toolkit, final Composite parent,
            IAction[] sectionActions, String title, boolean sash, String... tabs) {
        // Creates an expanded section whose toolbar holds the given actions followed by a maximize
        // action, and a tab folder with one tab per name. With sash=true the folder sits inside a
        // horizontal sash with an eight pixel divider so another pane can be added next to it.
        // Grab layout data is set on the folder only without a sash, because a SashForm sizes its
        // children itself.
        final Section section = BaseDetailPage.createSection(managedForm, toolkit, parent, title, true, Section.EXPANDED);
        section.marginWidth = 5;
        ToolBar toolBar = new ToolBar(section, SWT.HORIZONTAL);
        section.setTextClient(toolBar);
        if (sectionActions != null && sectionActions.length > 0) {
            for (IAction sectionAction : sectionActions) {
                DTRTUIUtil.renderAction(toolBar, sectionAction);
            }
        }
        IAction maximizeAction = new Action() {
            @Override
            public void run() {
                // handleMaximize walks up from this section to the request and response sash and
                // switches this action's icon and tooltip.
                handleMaximize(this, section);
            }
        };
        maximizeAction.setImageDescriptor(DTRTUIUtil.getImageDescriptor(DTRTBundleIcon.ACTION_MAXIMIZE));
        maximizeAction.setToolTipText(Messages.maximize);
        DTRTUIUtil.renderAction(toolBar, maximizeAction);
        Composite composite = toolkit.createComposite(section);
        GridLayoutFactory.fillDefaults().applyTo(composite);
        Composite tabParent = composite;
        if (sash) {
            SashForm sashForm = new SashForm(composite, SWT.HORIZONTAL);
            sashForm.setSashWidth(8);
            toolkit.adapt(sashForm);
            DTRTUIUtil.applyGrabAllGridData(sashForm);
            tabParent = sashForm;
        }
        CTabFolder tabFolder = DTRTUIUtil.createTabFolder(toolkit, tabParent, tabs);
        if (!sash) {
            DTRTUIUtil.applyGrabAllGridData(tabFolder);
        }
        section.setClient(composite);
        return new Pair<Section, CTabFolder>(section, tabFolder);
    }

    private Control createRequestHeaderControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
        // The handler executes its commands on the request's headers feature; the request it works
        // on is assigned later by refreshRequestDetailControl.
        requestHeaderControl = new NameValuePairControl(toolkit, parent, SWT.NONE).setActionHandler(new RequestNameValueActionHandler(
                getContext(), APIPackage.Literals.REQUEST__HEADERS).setExecuteActionCommand(true));
        return requestHeaderControl;
    }

    private QueryParameterControl createQueryParameterControl(IRESTServiceContext context, IManagedForm managedForm, FormToolkit toolkit,
            Composite parent) {
        // Same arrangement as the header control, for query parameters, with the context also
        // given to the control.
        queryParameterControl = new QueryParameterControl(context, toolkit, parent, SWT.NONE).setActionHandler(
                new QueryParameterActionHandler(getContext()).setExecuteActionCommand(true));
        return (QueryParameterControl) queryParameterControl;
    }

    private Control createInputControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
        // The REPRESENTATION input type is excluded from the input choices on this page.
        requestInputViewer = new RequestInputViewer(getContext()).addUnsupportedRequestInputType(RequestInputType.REPRESENTATION);
        return requestInputViewer.createControl(managedForm, toolkit, parent);
    }

    private Control createResponseHeaderControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
        // Builds a two-column table of response headers sorted by TableViewerComparator. Each row
        // is a map entry whose key is the header name and whose value is the list of its values.
        Composite composite = toolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().applyTo(composite);
        Composite tableComposite = toolkit.createComposite(composite);
        // Small size hints let the control shrink.
        DTRTUIUtil.applyGrabAllGridData(tableComposite).widthHint = 10;
        responseHeaderViewer = new TableViewer(tableComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        toolkit.adapt(responseHeaderViewer.getTable());
        // Small size hints let the control shrink.
        DTRTUIUtil.applyGrabAllGridData(responseHeaderViewer.getControl()).widthHint = 5;
        ColumnViewerToolTipSupport.enableFor(responseHeaderViewer);
        responseHeaderViewer.setContentProvider(ArrayContentProvider.getInstance());
        responseHeaderViewer.setComparator(new TableViewerComparator());
        responseHeaderViewer.getTable().setLinesVisible(false);
        responseHeaderViewer.getTable().setHeaderVisible(true);
        TableViewerColumn nameColumn = new TableViewerColumn(responseHeaderViewer, SWT.NONE);
        nameColumn.getColumn().setText(Messages.name);
        nameColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // A null header name is shown as empty text.
                String text = (String) ((Map.Entry<?, ?>) element).getKey();
                return text == null ? "" : text;
            }

            public String getToolTipText(Object element) {
                return getText(element);
            }
        });
        TableViewerColumn valueColumn = new TableViewerColumn(responseHeaderViewer, SWT.NONE);
        valueColumn.getColumn().setText(Messages.value);
        valueColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // A single value is shown as is, several use the list's toString such as [a, b],
                // and an empty or null list shows empty text.
                Object o = ((Map.Entry<?, ?>) element).getValue();
                if (o != null) {
                    List<?> list = (List<?>) o;
                    if (list.size() == 1) {
                        return (String) list.get(0);
                    }
                    if (list.size() > 1) {
                        return list.toString();
                    }
                }
                return "";
            }

            public String getToolTipText(Object element) {
                Object value = ((Map.Entry<?, ?>) element).getValue();
                // The tooltip puts each value on its own line, which shows multi-valued headers
                // more readably than the cell.
                return value != null ? DTRTUtil.toString((Collection<?>) value, "\n") : null;
            }
        });
        TableColumnLayout tableLayout = new TableColumnLayout();
        tableComposite.setLayout(tableLayout);
        // Both columns share the width equally, each with a minimum of 5 and resizable.
        tableLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(5, 5, true));
        tableLayout.setColumnData(valueColumn.getColumn(), new ColumnWeightData(5, 5, true));
        return composite;
    }

    private Control createRawContentControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
        // Raw tab: a read-only styled text plus a vertical toolbar with the word wrap and binary
        // toggle actions, both disabled until a response is shown.
        Composite composite = toolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
        responseRawStyledText = new StyledText(composite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        toolkit.adapt(responseRawStyledText, true, true);
        // Small size hints let the control shrink.
        DTRTUIUtil.applyGrabAllGridData(responseRawStyledText).widthHint = 5;
        responseRawStyledText.setEditable(false);
        // Any failure looking up the font is logged and ignored, leaving the default font.
        try {
            Font blockFont = JFaceResources.getFont(BLOCK_SELECTION_MODE_FONT);
            if (blockFont != null) {
                responseRawStyledText.setFont(blockFont);
            }
        } catch (Exception e) {
            RuntimeUtil.logIgnoredException(LOGGER, e);
        }
        responseRawToogleWordWrapAction = DTRTUIUtil.createToogleWordWrapAction(responseRawStyledText);
        responseRawToogleWordWrapAction.setEnabled(false);
        toogleShowBinaryAsStringAction = new Action(null, IAction.AS_CHECK_BOX) {
            public void run() {
                // Only a byte array entity is redrawn; refreshResponseControl enables this action
                // only for such entities.
                if (responseObject != null && responseObject.getEntity() instanceof byte[]) {
                    setResponseRawText((byte[]) responseObject.getEntity());
                }
            }
        };
        toogleShowBinaryAsStringAction.setToolTipText(Messages.toogleShowBinaryAsString);
        toogleShowBinaryAsStringAction.setImageDescriptor(DTRTUIUtil.getImageDescriptor(DTRTBundleIcon.ACTION_TOOGLE_BINARY_STRING));
        toogleShowBinaryAsStringAction.setEnabled(false);
        ToolBar toolBar = new ToolBar(composite, SWT.VERTICAL);
        DTRTUIUtil.applyGrabVerticalGridData(toolBar).verticalAlignment = SWT.TOP;
        DTRTUIUtil.renderAction(toolBar, responseRawToogleWordWrapAction);
        DTRTUIUtil.renderAction(toolBar, toogleShowBinaryAsStringAction);
        return composite;
    }

    private Control createRenderedContentControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
        // The rendered tab's composite; refreshResponseControl disposes and replaces its children
        // for every response.
        contentComposite = toolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().applyTo(contentComposite);
        /*
         * By default we are adding a placeholder control filling the area when there is no content.
         */
        DTRTUIUtil.applyGrabAllGridData(toolkit.createComposite(contentComposite, SWT.BORDER));
        return contentComposite;
    }

    /**
     * Sets the response raw text: interpreting binary as string or as hex dump based on the current action state.
     * 
     * @param responseBinaryEntity
     *        The binary response to be added in the raw text field.
     */
    private void setResponseRawText(byte[] responseBinaryEntity) {
        // Checked decodes the bytes as UTF-8 text; unchecked shows the hex dump from
        // DTRTUtil.toHexadecimalString.
        responseRawStyledText.setText(toogleShowBinaryAsStringAction.isChecked() ? new String(responseBinaryEntity, StandardCharsets.UTF_8)
                : DTRTUtil.toHexadecimalString(responseBinaryEntity));
    }

    private boolean canClearResourceControl() {
        // Returns false when the address is empty and the method is the literal HTTPMethod.get(0)
        // returns, meaning there is nothing to reset; any other existing request can be cleared.
        // Since getClientObject never returns null, only a null request gives false otherwise.
        ClientObject clientObject = getClientObject();
        if (clientObject != null) {
            Request request = clientObject.getRequest();
            if (request != null) {
                if (!StringUtil.isNotEmpty(clientObject.getAddress()) && request.getMethod() != null && request.getMethod() == HTTPMethod.get(0)) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Refresh the given resource control.
     * 
     * @param clear
     *        <ul>
     *        <li><code>true</code> to clear the resource when resource clear action is enabled.</li>
     *        <li><code>false</code> to just refresh the resource control fields.</li>
     *        </ul>
     * @param enabled
     *        <ul>
     *        <li><code>true</code> to enabled the controls of the resource control.</li>
     *        <li><code>false</code> to disable the controls of the resource control.</li>
     *        </ul>
     */
    protected void refreshResourceControl(boolean clear, boolean enabled) {
        // Computed first because the clear branch below depends on the action's enabled state.
        clearResourceAction.setEnabled(canClearResourceControl());
        ClientObject clientObject = getClientObject();
        Request request = clientObject != null ? clientObject.getRequest() : null;
        if (clientObject != null && request != null) {
            // The clear path only builds and executes commands; the method and address widgets are
            // not touched here.
            if (clear && clearResourceAction.isEnabled()) {
                // One compound command groups the address, method and authentication resets.
                CompoundCommand compoundCommand = new CompoundCommand(Messages.clearResource);
                // Whenever we are removing the resource, we remove the address
                ClientObjectCommandRunnable runnable = new ClientObjectCommandRunnable();
                runnable.setClientObject(getClientObject());
                runnable.setAddress(null);
                compoundCommand.addCommand(ClientObjectCommandRunnable.createCommand(getContext(), runnable));
                // Next, reset the method
                EMFSetCommandRunnable methodRunnable = new EMFSetCommandRunnable();
                methodRunnable.setObject(request);
                methodRunnable.setStructuralFeature(APIPackage.Literals.REQUEST__METHOD);
                compoundCommand.addCommand(EMFCommandRunnable.createCommand(getContext(), methodRunnable));
                // Finally reset the authentication
                SetAuthenticationInformationCommandRunnable authenticationRunnable = new SetAuthenticationInformationCommandRunnable().setNewAuthenticationInformation(null)
                        .setAuthenticationInformationConsumer(i -> authenticationInformation = i)
                        .setAuthenticationInformationSupplier(() -> authenticationInformation);
                compoundCommand.addCommand(SetAuthenticationInformationCommandRunnable.createCommand(getContext(), authenticationRunnable));
                if (compoundCommand.size() > 0) {
                    execute(compoundCommand);
                }
            }
            else {
                // Refresh path: model values are pushed into the widgets; the resulting modify
                // event reaches handleAddress, which finds no change.
                methodComboViewer.setEnumConstant(request.getMethod());
                DTRTUIUtil.setText(addressCombo, clientObject.getAddress());
            }
            // The full address drives both the status line message and validation; the validation
            // result enables or disables sending.
            String fullAddress = clientObject.computeFullAddress();
            if (fullAddress != null) {
                setStatusLineMessage(NLS.bind(Messages.addressIndicator, fullAddress), true);
                IStatus status = ClientUtil.validateAddress(fullAddress, getContext().getConnectionHelper());
                if (OEPEUtil.canPerformOperation(status)) {
                    sendRequestAction.setEnabled(true);
                    // The form message uses the key "uri", so a later valid address removes the
                    // error that an invalid one added.
                    getForm().getMessageManager().removeMessage("uri");
                }
                else {
                    sendRequestAction.setEnabled(false);
                    getForm().getMessageManager().addMessage("uri", DTRTUtil.getLeafStatus(status).getMessage(), null, IMessageProvider.ERROR);
                }
            }
            else {
                setStatusLineMessage(null, true);
                sendRequestAction.setEnabled(false);
            }
        }
        else {
            // Without a request the widgets are emptied and sending is disabled.
            DTRTUIUtil.setText(methodComboViewer.getCombo(), null);
            DTRTUIUtil.setText(addressCombo, null);
            sendRequestAction.setEnabled(false);
        }
        // Enabled state is applied in both branches.
        methodComboViewer.getCombo().setEnabled(enabled);
        addressCombo.setEnabled(enabled);
        /*
         * If response should be cleared each time the client request is changed, we clear the response control even if the object is not null and
         * maybe not changed.
         */
        if (clearResponseOnChangeAction.isChecked()) {
            refreshResponseControl(true, null);
        }
    }

    private boolean canClearRequestDetailControl() {
        // Returns true when the request has headers, query parameters or an input, that is when
        // the clear command would have something to remove.
        ClientObject clientObject = getClientObject();
        if (clientObject != null) {
            Request request = clientObject.getRequest();
            if (request != null) {
                if (!request.getHeaders().isEmpty() || !request.getQueryParameters().isEmpty() || request.getInput() != null) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Refresh the request detail control.
     * 
     * @param clear
     *        <ul>
     *        <li><code>true</code> to clear the request details when the request detail clear action is enabled.</li>
     *        <li><code>false</code> to just refresh the request detail control fields.</li>
     *        </ul>
     * @param enabled
     *        <ul>
     *        <li><code>true</code> to enabled the controls of the request detail control.</li>
     *        <li><code>false</code> to disable the controls of the request detail control.</li>
     *        </ul>
     */
    protected void refreshRequestDetailControl(boolean clear, boolean enabled) {
        clearRequestDetailsAction.setEnabled(canClearRequestDetailControl());
        ClientObject clientObject = getClientObject();
        Request request = clientObject != null ? clientObject.getRequest() : null;
        // Handlers are detached from any previous request and the controls emptied.
        if (clientObject == null || request == null) {
            ((RequestNameValueActionHandler) requestHeaderControl.getActionHandler()).setRequest(null);
            requestHeaderControl.setInput(null);
            ((RequestNameValueActionHandler) queryParameterControl.getActionHandler()).setRequest(null);
            queryParameterControl.setInput(null);
            requestInputViewer.setInput(null);
        }
        else {
            // As in the resource control, the clear path only executes commands and leaves the
            // refresh of the controls to later.
            if (clear && clearRequestDetailsAction.isEnabled()) {
                CompoundCommand compoundCommand = new CompoundCommand(Messages.clearRequestDetail);
                clearRequestDetails(compoundCommand, request);
                if (compoundCommand.size() > 0) {
                    execute(compoundCommand);
                }
            }
            else {
                ((RequestNameValueActionHandler) requestHeaderControl.getActionHandler()).setRequest(clientObject.getRequest());
                // Handlers get the request before the controls get their input lists.
                requestHeaderControl.setInput(request.getHeaders());
                ((RequestNameValueActionHandler) queryParameterControl.getActionHandler()).setRequest(clientObject.getRequest());
                queryParameterControl.setInput(request.getQueryParameters());
                requestInputViewer.setInput(request);
            }
        }
        // Only headers and query parameters are enabled or disabled here; the input viewer is left
        // as it is.
        requestHeaderControl.setEnabled(enabled);
        queryParameterControl.setEnabled(enabled);
        /*
         * If response should be cleared each time the client request is changed, we clear the response control even if the object is not null and
         * maybe not changed.
         */
        if (clearResponseOnChangeAction.isChecked()) {
            refreshResponseControl(true, null);
        }
    }

    /**
     * Clear the request detail information.
     * 
     * @param compoundCommand
     *        The compound command holding the clear request operations.
     * @param request
     *        The request to be cleared.
     */
    private void clearRequestDetails(CompoundCommand compoundCommand, Request request) {
        // Each collection is removed by one command naming all its current elements; an empty
        // collection adds nothing, so the compound command can remain empty.
        if (!request.getHeaders().isEmpty()) {
            EMFRemoveCommandRunnable runnable = new EMFRemoveCommandRunnable();
            runnable.setObject(request);
            runnable.setStructuralFeature(APIPackage.Literals.REQUEST__HEADERS);
            runnable.setValues(request.getHeaders().toArray());
            compoundCommand.addCommand(EMFCommandRunnable.createCommand(getContext(), runnable));
        }
        if (!request.getQueryParameters().isEmpty()) {
            EMFRemoveCommandRunnable runnable = new EMFRemoveCommandRunnable();
            runnable.setObject(request);
            runnable.setStructuralFeature(APIPackage.Literals.REQUEST__QUERY_PARAMETERS);
            runnable.setValues(request.getQueryParameters().toArray());
            compoundCommand.addCommand(EMFCommandRunnable.createCommand(getContext(), runnable));
        }
        // The input viewer builds its own clear command; null means there is no input to clear.
        ICommand command = requestInputViewer.createClearCommand(request);
        if (command != null) {
            compoundCommand.addCommand(command);
        }
    }

    /**
     * Check if response can be cleared. Interesting part is the status, headers and entity.
     * <p>
     * Also if the user requests to clear the response on change, clearing might be done regardless.
     * 
     * @return <code>true</code> when response can be cleared, <code>false</code> otherwise.
     */
    private boolean canClearResponseControl() {
        // Called after a clear has set responseObject to null, so clearing always leaves the clear
        // action disabled.
        if (responseObject != null
                && (responseObject.getStatusCode() > 0 || !responseObject.getHeaders().isEmpty() || responseObject.getEntity() != null)) {
            return true;
        }
        return false;
    }

    /**
     * Refresh the response control with the computed/newly computed response object.
     * 
     * @param clear
     *        <ul>
     *        <li><code>true</code> to clear the response.</li>
     *        <li><code>false</code> to just refresh the resource control fields.</li>
     *        </ul>
     * @param date
     *        The optional time the request was computed, otherwise <code>null</code>.
     */
    protected void refreshResponseControl(boolean clear, Date date) {
        // Redraws the whole response area from responseObject. The previous rendered content is
        // disposed every time and a new one computed from the content type handlers.
        // renderedContentChanged records whether any child was disposed, added, shown or hidden,
        // and a relayout is requested only in that case.
        if (clear) {
            responseObject = null;
        }
        if (content != null) {
            content.dispose();
            content = null;
        }
        clearResponseAction.setEnabled(canClearResponseControl());
        // A positive count of disposed children means old rendered content was removed.
        boolean renderedContentChanged = DTRTUIUtil.disposeChildren(contentComposite) > 0;
        String redirectURI = null;
        if (responseObject == null) {
            responseStatusText.setForeground(addressCombo.getForeground());
            responseStatusText.setText(Messages.noStatus);
            responseHeaderViewer.setInput(null);
            responseRawStyledText.setText("");
            responseRawToogleWordWrapAction.setEnabled(false);
            toogleShowBinaryAsStringAction.setEnabled(false);
        }
        else {
            // Only the time of day is shown, in the default locale's format.
            String dateString = date == null ? null : DateFormat.getTimeInstance().format(date);
            int statusCode = responseObject.getStatusCode();
            if (statusCode > 0) {
                // Example: 101 gives dark yellow, 204 dark green, 302 dark gray, and 404 or 500
                // dark red.
                int color = statusCode < 200 ? SWT.COLOR_DARK_YELLOW
                        : statusCode < 300 ? SWT.COLOR_DARK_GREEN : statusCode < 400 ? SWT.COLOR_DARK_GRAY : SWT.COLOR_DARK_RED;
                responseStatusText.setForeground(responseStatusText.getDisplay().getSystemColor(color));
                // Format depends on what exists: reason and time use responseStatus2, reason alone
                // responseStatus1, time alone responseCode, and neither shows just the number.
                String response = responseObject.getStatusReason() != null && dateString != null
                        ? NLS.bind(Messages.responseStatus2, new Object[] { statusCode, responseObject.getStatusReason(), dateString })
                        : responseObject.getStatusReason() != null ? NLS.bind(Messages.responseStatus1, statusCode, responseObject.getStatusReason())
                                : dateString != null ? NLS.bind(Messages.responseCode, statusCode, dateString) : Integer.toString(statusCode);
                responseStatusText.setText(response);
            }
            else {
                // A status code of zero or less is shown as no status.
                responseStatusText.setForeground(addressCombo.getForeground());
                responseStatusText.setText(Messages.noStatus);
            }
            if (responseObject.getLocation() != null) {
                // A location enables the redirection.
                redirectURI = responseObject.getLocation().toString();
            }
            responseHeaderViewer.setInput(responseObject.getHeaders().entrySet());
            // Byte array entities go through setResponseRawText so the binary toggle applies to
            // them.
            if (responseObject.getEntity() instanceof byte[]) {
                toogleShowBinaryAsStringAction.setEnabled(true);
                setResponseRawText((byte[]) responseObject.getEntity());
            }
            else {
                // Other entities: no entity, a buffered entity and a null entity each get their
                // own message, a String is shown as is, and anything else through
                // DTRTUtil.toDisplayString.
                toogleShowBinaryAsStringAction.setEnabled(false);
                // Handle null entity and no entity specific definitions.
                String raw = !responseObject.hasEntity() ? Messages.noEntity
                        : responseObject.isBufferedEntity() ? Messages.bufferedEntity
                                : responseObject.getEntity() == null ? Messages.nullExistingEntity
                                        : responseObject.getEntity() instanceof String ? (String) responseObject.getEntity()
                                        : DTRTUtil.toDisplayString(responseObject.getEntity());
                responseRawStyledText.setText(raw);
            }
            responseRawToogleWordWrapAction.setEnabled(true);
            // Compute first the content.
            Pair<? extends ContentTypeHandler.Content<?>, ? extends Control> pair = ContentTypeHandlerUtil.computeContent(contentTypeHandlers,
                    responseObject, getManagedForm(), getManagedForm().getToolkit(), contentComposite);
            // A handler may return content without a control; only a control counts as a change of
            // the rendered area.
            if (pair != null) {
                content = pair.getElement1();
                if (pair.getElement2() != null) {
                    DTRTUIUtil.applyGrabAllGridData(pair.getElement2());
                    renderedContentChanged = true;
                }
            }
        }
        // Also covers a response for which no handler produced a control.
        if (contentComposite.getChildren().length == 0) {
            // By default we are adding a placeholder control filling the area when there is no content.
            DTRTUIUtil.applyGrabAllGridData(getManagedForm().getToolkit().createComposite(contentComposite, SWT.BORDER));
            renderedContentChanged = true;
        }
        // The link is shown and included in layout only while a Location exists; its tooltip names
        // the target.
        if (redirectURI != null) {
            if (!redirectHyperlink.isVisible()) {
                redirectHyperlink.setVisible(true);
                ((GridData) redirectHyperlink.getLayoutData()).exclude = false;
                renderedContentChanged = true;
            }
            redirectHyperlink.setToolTipText(NLS.bind(Messages.redirectToToolTipText, redirectURI));
        }
        else if (redirectHyperlink.isVisible()) {
            redirectHyperlink.setVisible(false);
            ((GridData) redirectHyperlink.getLayoutData()).exclude = true;
            redirectHyperlink.setToolTipText(Messages.redirectToolTipText);
            renderedContentChanged = true;
        }
        if (renderedContentChanged) {
            // Relayout happens only when something in the area actually changed.
            DTRTUIUtil.controlChanged(contentComposite);
        }
    }

    @Override
    protected void adjustInitialFocus() {
        // Force the focus in the page, to make sure the address combo will have the focus when opening the page.
        addressCombo.forceFocus();
        // The data type tree is refreshed only when it is shown and already has an input.
        if (toogleShowDataTypesAction != null && toogleShowDataTypesAction.isChecked() && dataTypeViewer != null && dataTypeViewer.getInput() != null) {
            dataTypeViewer.refresh();
        }
    }
    
    @Override
    protected void doRefresh() {
        // Before createContent there are no widgets to refresh.
        if (resourceControl != null) {
            refreshResourceControl(false, true);
            refreshRequestDetailControl(false, true);
        }
    }
    
    protected void handleComposeAddress() {
        if (getClientObject() != null) {
            // Opens the path composer on the current address; a null result means the user
            // cancelled and nothing changes.
            String address = RESTUIUtil.composePath(resourceControl.getShell(), getClientObject().getAddress(),
                    getContext().getConnectionHelper());
            if (address != null) {
                // Composed addresses are set with a non-mergeable command.
                setAddress(address, false);
            }
        }
    }

    protected void handleMaximize(Action action, Control control) {
        // Walks up until the parent is the request and response sash, leaving control as that
        // sash's direct child. Example: from the response Section, its parent is the plain
        // response composite, so control moves up; that composite's parent is the sash, so the
        // loop ends with control set to it. Reaching a Shell stops with no control.
        SashForm sashForm = null;
        while (sashForm != requestResponseSashForm && control != null) {
            Composite parent = control.getParent();
            if (parent instanceof SashForm) {
                sashForm = (SashForm) parent;
            }
            else if (parent instanceof Shell) {
                control = null;
            }
            else {
                control = parent;
            }
        }
        if (sashForm != null && sashForm == requestResponseSashForm && control != null) {
            // Toggles: maximizing a pane that is already maximized restores both.
            if (control != sashForm.getMaximizedControl()) {
                sashForm.setMaximizedControl(control);
                action.setImageDescriptor(DTRTUIUtil.getImageDescriptor(DTRTBundleIcon.ACTION_RESTORE));
                action.setToolTipText(Messages.restore);
                // Hide resource control when maximizing requests or response.
                resourceControl.setVisible(false);
                ((GridData) resourceControl.getLayoutData()).exclude = true;
            }
            else {
                sashForm.setMaximizedControl(null);
                action.setImageDescriptor(DTRTUIUtil.getImageDescriptor(DTRTBundleIcon.ACTION_MAXIMIZE));
                action.setToolTipText(Messages.maximize);
                // Show resource control when restoring requests or response.
                resourceControl.setVisible(true);
                ((GridData) resourceControl.getLayoutData()).exclude = false;
            }
            // Relayout of the sash's parent lets the excluded resource section give up, or take
            // back, its space.
            sashForm.getParent().layout(true);
        }
    }

    private void refreshAuthenticationInformation() {
        if (authenticationAction != null) {
            // Reads the field rather than getClientObject, so no client object is created here.
            boolean connectionURI = clientObject != null && ConnectionURIUtil.isConnectionURI(clientObject.getAddress());
            String tooltip;
            ImageManager.IImageData imageData;
            // Example: no information gives the not-authenticated icon; information that fails
            // validation with a plain address also does; with a connection URI address the
            // information counts as set even if it fails validation.
            if (authenticationInformation == null || !connectionURI && !OEPEUtil.canPerformOperation(authenticationInformation.validate())) {
                tooltip = Messages.authenticationInformation;
                imageData = RESTBundleIcon.NOT_AUTHENTICATED_USER;
            }
            else {
                tooltip = NLS.bind(Messages.authenticationInformationSet, authenticationInformation.getName());
                imageData = RESTBundleIcon.AUTHENTICATED_USER;
            }
            // The tooltip marks the current state, so icon and tooltip are only updated when the
            // state changes.
            if (!tooltip.equals(authenticationAction.getToolTipText())) {
                authenticationAction.setImageDescriptor(DTRTUIUtil.getImageDescriptor(imageData));
                authenticationAction.setToolTipText(tooltip);
            }
            // Disabled only for a connection URI address without authentication information.
            authenticationAction.setEnabled(!connectionURI || authenticationInformation != null);
        }
    }

    @Override
    protected void handleCommand(ICommand command) {
        // Runs for every command, so authentication set through commands is reflected at once.
        refreshAuthenticationInformation();
        // Focus and selection are restored only for operations other than EXECUTION.
        if (command.getLastOperation() != ICommand.CommandOperation.EXECUTION) {
            Control control = null;
            EMFCommandRunnable r = getEMFCommandRunnable(command);
            if (r != null) {
                Request request = getClientObject().getRequest();
                EStructuralFeature structuralFeature = r.getStructuralFeature();
                if (structuralFeature == APIPackage.Literals.REQUEST__HEADERS) {
                    // The index from before the refresh is used to pick a nearby row when the
                    // affected objects are no longer in the list. Example: index 3 selects row 2;
                    // index 1 or 0 selects row 0.
                    int selectionIndex = requestHeaderControl.getSelectionIndex();
                    requestHeaderControl.refresh();
                    requestHeaderControl.setSelection(new StructuredSelection(r.getAffectedObjects()));
                    if (requestHeaderControl.getSelection().isEmpty() && !request.getHeaders().isEmpty()) {
                        if (selectionIndex > 1) {
                            --selectionIndex;
                        }
                        else {
                            selectionIndex = 0;
                        }
                        requestHeaderControl.setSelection(new StructuredSelection(request.getHeaders().get(selectionIndex)));
                    }
                    control = requestHeaderControl;
                }
                else if (structuralFeature == APIPackage.Literals.REQUEST__QUERY_PARAMETERS) {
                    int selectionIndex = queryParameterControl.getSelectionIndex();
                    queryParameterControl.refresh();
                    queryParameterControl.setSelection(new StructuredSelection(r.getAffectedObjects()));
                    if (queryParameterControl.getSelection().isEmpty() && !request.getQueryParameters().isEmpty()) {
                        if (selectionIndex > 1) {
                            --selectionIndex;
                        }
                        else {
                            selectionIndex = 0;
                        }
                        queryParameterControl.setSelection(new StructuredSelection(request.getQueryParameters().get(selectionIndex)));
                    }
                    control = queryParameterControl;
                }
                else {
                    // Other request features are mapped to a control by the input viewer.
                    control = requestInputViewer.getControl(command);
                }
            }
            else if (getClientObjectCommandRunnable(command) != null || getSetClientObjectCommandRunnable(command) != null) {
                // Address commands focus the address combo.
                control = addressCombo;
            }
            if (control != null) {
                // The control gets focus, its whole text is selected, and the tab holding it is
                // brought to front.
                control.setFocus();
                // Select the text of the control and show the associated tab folder item.
                if (control instanceof CCombo) {
                    CCombo combo = (CCombo) control;
                    if (combo.getText().length() > 0) {
                        combo.setSelection(new Point(0, combo.getText().length()));
                    }
                }
                else if (control instanceof Text) {
                    Text text = (Text) control;
                    if (text.getText().length() > 0) {
                        text.setSelection(new Point(0, text.getText().length()));
                    }
                }
                else if (control instanceof StyledText) {
                    StyledText text = (StyledText) control;
                    if (text.getText().length() > 0) {
                        text.setSelection(new Point(0, text.getText().length()));
                    }
                }
                CTabItem tabItem = DTRTUIUtil.getTabItem(control, false);
                if (tabItem != null) {
                    tabItem.getParent().setSelection(tabItem);
                }
            }
        }
    }

    private EMFCommandRunnable getEMFCommandRunnable(ICommand command) {
        // Returns the runnable only when it has a structural feature and the client object has a
        // request; otherwise it unwraps ICommandDecorator layers recursively until a match or a
        // non-decorator is reached.
        if (getClientObject() != null && getClientObject().getRequest() != null && command instanceof IRunnableCommand) {
            Runnable runnable = ((IRunnableCommand) command).getExecutionRunnable();
            if (runnable instanceof EMFCommandRunnable) {
                EMFCommandRunnable r = (EMFCommandRunnable) runnable;
                EStructuralFeature structuralFeature = r.getStructuralFeature();
                if (structuralFeature != null) {
                    return r;
                }
            }
        }
        return command instanceof ICommandDecorator ? getEMFCommandRunnable(((ICommandDecorator) command).getDecoratedCommand()) : null;
    }

    private ClientObjectCommandRunnable getClientObjectCommandRunnable(ICommand command) {
        // Same unwrapping as getEMFCommandRunnable, matching ClientObjectCommandRunnable.
        if (getClientObject() != null && command instanceof IRunnableCommand) {
            Runnable runnable = ((IRunnableCommand) command).getExecutionRunnable();
            if (runnable instanceof ClientObjectCommandRunnable) {
                return (ClientObjectCommandRunnable) runnable;
            }
        }
        return command instanceof ICommandDecorator ? getClientObjectCommandRunnable(((ICommandDecorator) command).getDecoratedCommand()) : null;
    }

    private SetClientObjectCommandRunnable getSetClientObjectCommandRunnable(ICommand command) {
        // Same unwrapping as getEMFCommandRunnable, matching SetClientObjectCommandRunnable.
        if (getClientObject() != null && command instanceof IRunnableCommand) {
            Runnable runnable = ((IRunnableCommand) command).getExecutionRunnable();
            if (runnable instanceof SetClientObjectCommandRunnable) {
                return (SetClientObjectCommandRunnable) runnable;
            }
        }
        return command instanceof ICommandDecorator ? getSetClientObjectCommandRunnable(((ICommandDecorator) command).getDecoratedCommand()) : null;
    }

    protected void handleImportData() {
        // The client object is passed only while sending is enabled, that is while its full
        // address validates.
        ClientObject clientObject = sendRequestAction.isEnabled() ? getClientObject() : null;
        // The last segment of the response's request URI is offered as the default name.
        String defaultName = responseObject != null ? OEPEUtil.getLastSegment(responseObject.getRequestURI()) : null;
        ImportRESTDataWizard wizard = new ImportRESTDataWizard(getContext(), clientObject, responseObject,
                content != null && content.canInferTypes() ? content : null, defaultName);
        WizardDialog dialog = new WizardDialog(getEditorSite().getShell(), wizard);
        dialog.setPageSize(200, 300);
        dialog.create();
        dialog.open();
    }

    protected void manageConnection() {
        // Returns the new address, or null when the dialog changed nothing to apply.
        String newAddress = ConnectionUtil.manageConnection(getContext(), getEditorSite().getShell(), authenticationInformation,
                addressCombo.getText());
        if (newAddress != null) {
            // Addresses from the connection dialog are set with a non-mergeable command.
            setAddress(newAddress, false);
        }
    }

    protected void handleMethod() {
        // Holds because getClientObject never returns null.
        assert getClientObject() != null;
        HTTPMethod method = methodComboViewer.getEnumConstant();
        // No command is issued when the chosen method already equals the request's method.
        if (method != getClientObject().getRequest().getMethod()) {
            EMFSetCommandRunnable runnable = new EMFSetCommandRunnable();
            runnable.setObject(getClientObject().getRequest());
            runnable.setStructuralFeature(APIPackage.Literals.REQUEST__METHOD, Messages.method);
            runnable.setValue(method);
            execute(EMFCommandRunnable.createCommand(getContext(), runnable));
        }
    }

    protected void handleAddress() {
        // toNotEmptyString turns empty text into the value compared here; Objects.equals also
        // handles a null address.
        String address = StringUtil.toNotEmptyString(addressCombo.getText());
        if (getClientObject() != null && !Objects.equals(address, getClientObject().getAddress())) {
            // Typed addresses use a mergeable command, unlike the compose, connection and
            // redirection paths.
            setAddress(address, true);
        }
    }

    /**
     * Create the authentication associated to the given address.
     * 
     * @param connectionHelper
     *        The connection helper to be used for retrieving the connection definition.
     * @param address
     *        The address from where to extract the connection definition. If the address is not a connection definition, no authentication
     *        information will be created.
     * @return The new authentication information or <code>null</code> when the address is not a connection definition.
     */
    private AuthenticationInformation createAuthenticationInformation(ConnectionHelper connectionHelper, String address) {
        // The first parsed element is the connection name; an empty array means the address is not
        // a connection URI.
        String[] parsed = ConnectionURIUtil.parseConnectionURI(address);
        if (parsed.length > 0) {
            AuthenticationInformation information = connectionHelper.createAuthenticationInformation(parsed[0]);
            // OAuth2 code information gets this page's browser login handler.
            if (information instanceof OAuth2Code) {
                ((OAuth2Code) information).setLoginHandler(this::handleOAuth2CodeLogin);
            }
            if (information != null) {
                // Marks information that came from a connection, so setAddress can drop it when
                // the address stops referring to a connection.
                information.setData("fromconnection", true);
                return information;
            }
        }
        return null;
    }

    /**
     * Execute the command that will change the address of the client object.
     * 
     * @param address
     *        The new address.
     * @param mergeable
     *        <code>true</code> if the command should be mergeable, false otherwise.
     */
    private void setAddress(String address, boolean mergeable) {
        // Authentication commands are added to the runnable's own command list so they execute
        // together with the address change.
        ClientObjectCommandRunnable runnable = new ClientObjectCommandRunnable();
        runnable.setClientObject(getClientObject());
        runnable.setMergeable(mergeable);
        runnable.setAddress(address);
        boolean authenticationInformationHandled = false;
        if (ConnectionURIUtil.isConnectionURI(address)) {
            AuthenticationInformation information = createAuthenticationInformation(
                    getContext().getConnectionHelper(), address);
            // Equal information is not replaced, so setting the same connection again adds no
            // authentication command.
            if (!Objects.equals(information, authenticationInformation)) {
                // Use the authentication information of the connection.
                runnable.getCommands().add(createAuthenticationInformationCommand(information));
            }
            authenticationInformationHandled = true;
            // For a connection URI the link offers editing that connection; otherwise it offers
            // using one.
            manageConnectionHyperlink.setToolTipText(Messages.editConnection);
        } else {
            manageConnectionHyperlink.setToolTipText(Messages.useConnection);
        }
        // Example: switching from a connection URI to a plain URL drops authentication derived
        // from the connection, while information entered through the wizard is kept.
        if (!authenticationInformationHandled && authenticationInformation != null
                && Boolean.TRUE.equals(authenticationInformation.getData("fromconnection"))) {
            // Drop the authentication information taken from a previous connection.
            runnable.getCommands().add(createAuthenticationInformationCommand(null));
        }
        execute(ClientObjectCommandRunnable.createCommand(getContext(), runnable));
    }

    protected void handleConnectionChange(ConnectionHelper connectionHelper) {
        // Recomputed from the field's address and assigned directly, without a command;
        // refreshAuthenticationInformation then updates the action.
        authenticationInformation = createAuthenticationInformation(connectionHelper, clientObject.getAddress());
        refreshAuthenticationInformation();
    }

    protected void handleAuthentication() {
        Shell shell = getEditorSite().getShell();
        // Connection URI addresses edit credentials through a dialog whose change is assigned
        // directly; other addresses use the wizard and a command.
        if (getClientObject() != null && ConnectionURIUtil.isConnectionURI(getClientObject().getAddress())) {
            ConnectionAuthenticationDialog dialog = new ConnectionAuthenticationDialog(shell, authenticationInformation, this::manageConnection);
            DTRTUIUtil.centerDialog(shell, dialog);
            if (dialog.open() == Window.OK) {
                if (dialog.isChanged()) {
                    authenticationInformation = dialog.getAuthenticationInformation();
                }
            }
        }
        else {
            AuthenticationWizard wizard = new AuthenticationWizard(authenticationInformation,
                    clientObject != null && ConnectionURIUtil.isConnectionURI(clientObject.getAddress()), this::handleOAuth2CodeLogin);
            WizardDialog dialog = DTRTUIUtil.createCenteredWizardDialog(shell, 600, 550, wizard);
            if (dialog.open() == Window.OK) {
                setAuthenticationInformation(wizard.getAuthenticationInformation());
            }
        }
    }

    /**
     * Create the command to set the authentication information.
     * 
     * @param information
     *        The authentication information to be set.
     * @return The set authentication information command.
     */
    private ICommand createAuthenticationInformationCommand(AuthenticationInformation information) {
        // The consumer and supplier let the command write and read this page's authentication
        // field.
        SetAuthenticationInformationCommandRunnable runnable = new SetAuthenticationInformationCommandRunnable().setNewAuthenticationInformation(information)
                .setAuthenticationInformationConsumer(i -> authenticationInformation = i)
                .setAuthenticationInformationSupplier(() -> authenticationInformation);
        return SetAuthenticationInformationCommandRunnable.createCommand(getContext(), runnable);
    }

    /**
     * Set the authentication information to the parameter passed as argument by executing the set authentication information command.
     * 
     * @param authenticationInformation
     *        The authentication information to be set.
     */
    private void setAuthenticationInformation(AuthenticationInformation authenticationInformation) {
        // Going through a command runs handleCommand afterwards, which refreshes the
        // authentication action.
        execute(createAuthenticationInformationCommand(authenticationInformation));
    }

    private MultipleInputControl.Input<?> getInput(String variable, Type type) {
        // Picks the input kind from the Java type the variable type maps to, using the first
        // mapped type or the type itself. Types are compared by identity with the domain helper's
        // types. A null type, an unmatched type or any exception gives a string input, and the
        // label is always the variable name.
        MultipleInputControl.Input<?> input = null;
        if (type == null) {
            input = MultipleInputControl.Input.createStringInput();
        }
        else {
            try {
                List<Type> mappedTypes = TypeUtil.getMappedJavaTypes(type);
                Type mappedType = !mappedTypes.isEmpty() ? mappedTypes.get(0) : type;
                JavaDomainHelper domainHelper = new JavaDomainHelper(OEPEUtil.getResourceSet(type));
                if (mappedType == null) {
                    input = MultipleInputControl.Input.createStringInput();
                }
                else if (domainHelper.typeBoolean() == mappedType) {
                    input = MultipleInputControl.Input.createBooleanInput();
                }
                else if (domainHelper.typeChar() == mappedType) {
                    input = MultipleInputControl.Input.createCharacterInput();
                }
                else if (domainHelper.typeByte() == mappedType) {
                    input = MultipleInputControl.Input.createByteInput();
                }
                else if (domainHelper.typeShort() == mappedType) {
                    input = MultipleInputControl.Input.createShortInput();
                }
                else if (domainHelper.typeInt() == mappedType) {
                    input = MultipleInputControl.Input.createIntegerInput();
                }
                else if (domainHelper.typeLong() == mappedType) {
                    input = MultipleInputControl.Input.createLongInput();
                }
                else if (domainHelper.typeFloat() == mappedType) {
                    input = MultipleInputControl.Input.createFloatInput();
                }
                else if (domainHelper.typeDouble() == mappedType) {
                    input = MultipleInputControl.Input.createDoubleInput();
                }
                else if (domainHelper.typeBigInteger() == mappedType) {
                    input = MultipleInputControl.Input.createBigIntegerInput();
                }
                else if (domainHelper.typeBigDecimal() == mappedType) {
                    input = MultipleInputControl.Input.createBigDecimalInput();
                }
                else if (domainHelper.typeURI() == mappedType) {
                    input = MultipleInputControl.Input.createURIInput();
                }
                else if (domainHelper.typeUtilDate() == mappedType) {
                    input = MultipleInputControl.Input.createDateInput();
                }
                else if (domainHelper.typeLocalDateTime() == mappedType) {
                    input = MultipleInputControl.Input.createLocalDateTimeInput();
                }
                else if (domainHelper.typeLocalDate() == mappedType) {
                    input = MultipleInputControl.Input.createLocalDateInput();
                }
                else if (domainHelper.typeLocalTime() == mappedType) {
                    input = MultipleInputControl.Input.createLocalTimeInput();
                }
                else if (domainHelper.typeString() == mappedType) {
                    input = MultipleInputControl.Input.createStringInput();
                }
            } catch (Exception e) {
                LOGGER.warning(e.getLocalizedMessage());
            }
        }
        if (input == null) {
            input = MultipleInputControl.Input.createStringInput();
        }
        return input.setLabel(variable);
    }

    /**
     * Get the types of the variable definition associated to the specified path.
     * 
     * @param path
     *        The path from which the variable types should be returned.
     * @return The unmodifiable list with the types of the variable definition.
     */
    private List<Type> getVariableTypes(Path path) {
        // Collects the variable types from the outermost path inward. Example: path b nested in
        // path a gives the deque [a, b], so a's variable types come before b's, the order
        // handleSendRequest pairs them with the address variables.
        Deque<Path> paths = new ArrayDeque<>();
        paths.addFirst(path);
        while (path.eContainer() instanceof Path) {
            path = (Path) path.eContainer();
            paths.addFirst(path);
        }
        if (!paths.isEmpty()) {
            List<Type> types = new ArrayList<>();
            while (!paths.isEmpty()) {
                Path p = paths.removeFirst();
                VariableDefinition varDef = p.getVariableDefinition();
                for (int i = 0; i < varDef.size(); i++) {
                    types.add(varDef.getType(i));
                }
            }
            return Collections.unmodifiableList(types);
        }
        return Collections.emptyList();
    }

    protected void handleSendRequest() {
        // Asks for variable values, checks connection credentials, then sends. Any cancel along
        // the way sends nothing.
        ClientObject clientObject = getClientObject();
        if (clientObject != null) {
            Shell shell = resourceControl.getShell();
            // Duplicates are kept, so each occurrence of a variable gets its own input.
            List<String> variables = ClientUtil.getVariablesWithDuplicates(clientObject);
            if (!variables.isEmpty()) {
                MultipleInputDialog dialog = new MultipleInputDialog(shell, Messages.replaceVariablesTitle, Messages.replaceVariablesMessage);
                ClientUtil.APIObjectMatch match = getContext().findAPIObject(getClientObject());
                // Only a perfect match gives typed inputs for the path variables; the remaining
                // variables get string inputs. Example: two path variables among three in total
                // give typed inputs 0 and 1 and a string input 2.
                if (match != null && match.isPerfectMatch()) {
                    List<String> pathVariables = AddressUtil.getVariables(clientObject.getAddress());
                    List<Type> types = getVariableTypes(match.getPath());
                    assert types.size() == pathVariables.size();
                    int i = 0;
                    for (String variable : pathVariables) {
                        MultipleInputControl.Input<?> input = getInput(variable, types.get(i++));
                        dialog.addInput(input);
                    }
                    for (int j = pathVariables.size(); j < variables.size(); j++) {
                        MultipleInputControl.Input<String> input = MultipleInputControl.Input.createStringInput().setLabel(variables.get(j));
                        dialog.addInput(input);
                    }
                }
                else {
                    for (String variable : variables) {
                        MultipleInputControl.Input<String> input = MultipleInputControl.Input.createStringInput().setLabel(variable);
                        dialog.addInput(input);
                    }
                }
                if (dialog.open() == Window.OK) {
                    // Dialog values are paired with variables by index, which works because inputs
                    // were added in the same order.
                    List<Pair<String, Object>> variableReplacements = new ArrayList<>(variables.size());
                    for (int i = 0; i < variables.size(); i++) {
                        variableReplacements.add(new Pair<>(variables.get(i), dialog.getValues().get(i)));
                    }
                    // The object returned with the values replaced is what gets sent.
                    clientObject = ClientUtil.replaceVariables(clientObject, variableReplacements, null);
                }
                else {
                    // Cancel: no request should be sent.
                    clientObject = null;
                }
            }
            if (clientObject != null) {
                // Only invalid authentication on a connection URI address triggers the credentials
                // dialog before sending.
                if (authenticationInformation != null && ConnectionURIUtil.isConnectionURI(clientObject.getAddress())
                        && !OEPEUtil.canPerformOperation(authenticationInformation.validate())) {
                    ConnectionAuthenticationDialog dialog = new ConnectionAuthenticationDialog(shell, authenticationInformation, this::manageConnection);
                    DTRTUIUtil.centerDialog(shell, dialog);
                    if (dialog.open() == Window.OK) {
                        if (dialog.isChanged()) {
                            authenticationInformation = dialog.getAuthenticationInformation();
                        }
                    }
                    else {
                        // Sending request canceled
                        return;
                    }
                }
                assert clientObject.computeFullAddress() != null;
                sendRequest(clientObject);
            }
        }
    }

    private void sendRequest(final ClientObject clientObject) {
        // Reset first, so a failed or cancelled call leaves no stale response to show.
        responseObject = null;
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    // Runs inside the progress runnable and stores the result in the page field.
                    responseObject = ClientUtil.sendRequest(clientObject, getContext().getConnectionHelper(),
                            authenticationInformation, monitor);
                } catch (InterruptedException | InvocationTargetException e) {
                    // Interruption and invocation failures pass through unchanged; any other
                    // exception is wrapped to fit the runnable's signature.
                    throw e;
                } catch (Exception e) {
                    throw new InvocationTargetException(e);
                }
            }
        };
        // On success the address is added to the top of the combo history unless it is empty or
        // already there.
        if (DTRTUIUtil.runWithProgressMonitorDialog(resourceControl.getShell(), true, true, runnable)) {
            String address = addressCombo.getText().trim();
            if (address.length() > 0 && DTRTUtil.indexOf(addressCombo.getItems(), address) < 0) {
                addressCombo.add(address, 0);
            }
        }
        // The response area is redrawn whether or not the call succeeded, stamped with the current
        // time.
        refreshResponseControl(false, new Date());
    }

    protected void handleRedirection(boolean send) {
        ClientObject clientObject = getClientObject();
        if (clientObject != null) {
            Request request = clientObject.getRequest();
            // Redirection needs a request and a response that carries a Location.
            if (request != null && responseObject != null && responseObject.getLocation() != null) {
                String address = responseObject.getLocation().toString();
                CompoundCommand compoundCommand = new CompoundCommand(Messages.redirectCommand);
                // The address is only changed when it differs from the current full address.
                if (!address.equals(clientObject.computeFullAddress())) {
                    ClientObjectCommandRunnable runnable = new ClientObjectCommandRunnable();
                    runnable.setClientObject(clientObject);
                    runnable.setAddress(responseObject.getLocation().toString());
                    compoundCommand.addCommand(ClientObjectCommandRunnable.createCommand(getContext(), runnable));
                }
                // A redirect is followed with GET, so any other method is switched.
                if (request.getMethod() != HTTPMethod.GET) {
                    EMFSetCommandRunnable runnable = new EMFSetCommandRunnable();
                    runnable.setObject(request);
                    runnable.setStructuralFeature(APIPackage.Literals.REQUEST__METHOD);
                    runnable.setValue(HTTPMethod.GET);
                    compoundCommand.addCommand(EMFCommandRunnable.createCommand(getContext(), runnable));
                }
                // Headers, query parameters and input are cleared as part of the same compound
                // command.
                clearRequestDetails(compoundCommand, request);
                if (compoundCommand.size() > 0) {
                    execute(compoundCommand);
                    // With CTRL held the redirected request is sent at once, but only if some
                    // change was executed.
                    if (send) {
                        handleSendRequest();
                    }
                }
            }
        }
    }

    private CCombo createCCombo(FormToolkit toolkit, Composite parent, boolean readOnly) {
        CCombo combo = new CCombo(parent, SWT.BORDER | (readOnly ? SWT.READ_ONLY : SWT.NONE));
        toolkit.adapt(combo, true, true);
        return combo;
    }

    /**
     * Execute the command through the REST service context.
     * 
     * @param command
     *        The command.
     */
    private void execute(ICommand command) {
        // Commands are ignored before createContent has built the widgets.
        if (resourceControl != null) {
            // The command is handed to the context, then executed without a progress dialog.
            getContext().setExecuteCommand(command);
            DTRTUIUtil.executeWithoutProgressMonitorDialog(resourceControl.getShell(), getContext(), null);
        }
    }

    /**
     * Handle the OAuth2 code login procedure.
     * 
     * @param loginURI
     *        The login URI to be called.
     * @param redirectionURI
     *        The redirection URI to be called for ending the login procedure.
     * @return The redirection URI that contains the code.
     * @throws InterruptedException
     *         Thrown when the user canceled the login procedure.
     */
    String handleOAuth2CodeLogin(String loginURI, String redirectionURI) throws InterruptedException {
        Shell shell = getEditorSite().getShell();
        OAuth2BrowserDialog dialog = new OAuth2BrowserDialog(shell, loginURI, redirectionURI);
        String[] ret = new String[1];
        // syncExec runs the dialog on the UI thread and waits for it; the one-element array
        // carries the result out of the lambda.
        shell.getDisplay().syncExec(() -> {
            DTRTUIUtil.centerDialog(shell, dialog);
            if (dialog.open() == Window.OK) {
                ret[0] = dialog.getLastURI();
            }
        });
        // A null result, from cancelling the dialog, is reported as InterruptedException to abort
        // the login.
        if (ret[0] == null) {
            throw new InterruptedException();
        }
        return ret[0];
    }
}
