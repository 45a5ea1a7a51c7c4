/*
 * Holds one REST service definition: an EMF Root for the API tree and an EMF Domain for the data
 * types, kept in a single resource and wrapped by RootObject, DomainObject and ProfilesNode.
 * Initialization either loads that resource from a file or builds a new one in memory, and reset
 * throws the wrappers away and repeats whichever path applies, depending on whether a file is set.
 * Saving, dirty state and watching files go through an EMFContextPeristenceHelper, which reports
 * outside file changes back to this context. A connection context, created on first use, feeds URL
 * connections and login data to a ConnectionHelperImpl, which turns them into authentication
 * information for REST clients. The rest of the class maps between model objects and tree
 * wrappers, lists creatable types and hands out commands, editors and generators.
 */
package oracle.eclipse.tools.vbundle.rest.context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.context.command.IAddCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.ICreateObjectCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.IDeleteObjectCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.IRemoveCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.IReorderCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.ISetCommand;
import oracle.eclipse.tools.adf.dtrt.context.typed.IConnectionContext;
import oracle.eclipse.tools.adf.dtrt.context.util.IObjectEditor;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.context.IUIObjectEditor;
import oracle.eclipse.tools.adf.dtrt.util.CompoundList;
import oracle.eclipse.tools.adf.dtrt.util.DTRTApplicationUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTObjectUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.ExecutableContextAdapter;
import oracle.eclipse.tools.adf.dtrt.util.FileMaker;
import oracle.eclipse.tools.adf.dtrt.util.IDescribable;
import oracle.eclipse.tools.adf.dtrt.util.IFileMarker;
import oracle.eclipse.tools.adf.dtrt.util.IOWSMPolicyAgent;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.adf.dtrt.util.IURLConnection;
import oracle.eclipse.tools.adf.dtrt.util.StructuredTypeChildIterator;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.BasicAddCommand;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.BasicRemoveCommand;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.EMFReorderCommand;
import oracle.eclipse.tools.adf.dtrt.vcommon.context.IContextValidator;
import oracle.eclipse.tools.adf.dtrt.vcommon.context.IObjectTranslator;
import oracle.eclipse.tools.adf.dtrt.vcommon.context.OEPEExecutableContextImpl;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.EMFBaseObject;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.common.util.Pair;
import oracle.eclipse.tools.ide.rest.context.IImportClientDataCommand;
import oracle.eclipse.tools.ide.rest.context.IImportRESTDataCommand;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;
import oracle.eclipse.tools.ide.rest.profile.IProfileNode;
import oracle.eclipse.tools.ide.rest.profile.ProfileNode;
import oracle.eclipse.tools.ide.rest.profile.ProfilesNode;
import oracle.eclipse.tools.ide.rest.util.DescribableType;
import oracle.eclipse.tools.ide.rest.util.EMFContextPeristenceHelper;
import oracle.eclipse.tools.ide.rest.util.JDTNameHandler;
import oracle.eclipse.tools.profile.Profile;
import oracle.eclipse.tools.rest.api.APIFactory;
import oracle.eclipse.tools.rest.api.Metadata;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.rest.client.ClientObject;
import oracle.eclipse.tools.rest.profile.AbstractProfileObject;
import oracle.eclipse.tools.rest.runtime.util.RuntimeUtil;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;
import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.type.TypeFactory;
import oracle.eclipse.tools.type.UniqueIndex;
import oracle.eclipse.tools.util.rest.client.ClientUtil;
import oracle.eclipse.tools.util.rest.client.ConnectionHelper;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandler;
import oracle.eclipse.tools.util.rest.client.security.AuthenticationInformation;
import oracle.eclipse.tools.util.rest.client.security.HTTPAuthentication;
import oracle.eclipse.tools.util.rest.client.security.OAuth2ClientCredentials;
import oracle.eclipse.tools.util.rest.client.security.OAuth2Code;
import oracle.eclipse.tools.util.rest.client.security.OAuth2Password;
import oracle.eclipse.tools.util.type.TypeUtil;
import oracle.eclipse.tools.util.type.inferencer.DataTypeAnalyser;
import oracle.eclipse.tools.vbundle.rest.object.BaseObjectImpl;
import oracle.eclipse.tools.vbundle.rest.object.RESTObjectFolder;
import oracle.eclipse.tools.vbundle.rest.object.restapi.PathObject;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RequestObject;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RootObject;
import oracle.eclipse.tools.vbundle.rest.object.type.AttributeObject;
import oracle.eclipse.tools.vbundle.rest.object.type.ComplexTypeObject;
import oracle.eclipse.tools.vbundle.rest.object.type.DomainObject;
import oracle.eclipse.tools.vbundle.rest.object.type.SimpleTypeObject;
import oracle.eclipse.tools.vbundle.ui.rest.RESTServiceEditorUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.osgi.util.NLS;

/**
 * Implementation of a {@link IRESTServiceContext}
 */
final class RESTServiceContext extends OEPEExecutableContextImpl implements IRESTServiceContext {
    /**
     * Adapts a connection context to the ConnectionHelper API. It asks the supplier for the
     * context again on each query, so it lists URL connection names, resolves URLs and builds
     * authentication information from whatever the supplier returns at that moment. It also keeps
     * change handlers, which the outer context's listener fires when the connection context
     * changes. The supplier may return null; every query then gives an empty list or null instead
     * of failing.
     */
    private static class ConnectionHelperImpl implements ConnectionHelper {
        public ConnectionHelperImpl(Supplier<IConnectionContext> connectionContextSupplier) {
            // A null supplier fails here, at construction, rather than later at the first lookup.
            this.connectionContextSupplier = Objects.requireNonNull(connectionContextSupplier);
        }

        /**
         * Clears the handlers and drops the supplier, so any later query would fail on the null
         * supplier. The outer context calls this from doDispose and then drops its own reference.
         */
        public void dispose() {
            if (connectionChangeHandlers != null) {
                connectionChangeHandlers.clear();
                connectionChangeHandlers = null;
            }
            connectionContextSupplier = null;
        }

        @Override
        public void addConnectionChangeHandler(Consumer<ConnectionHelper> connectionChangeHandler) {
            if (connectionChangeHandler != null) {
                if (connectionChangeHandlers == null) {
                    connectionChangeHandlers = new LinkedList<>();
                }
                if (!connectionChangeHandlers.contains(connectionChangeHandler)) {
                    connectionChangeHandlers.add(connectionChangeHandler);
                }
            }
        }

        /**
         * Sets the list back to null once the last handler leaves, which matches the lazy creation
         * in addConnectionChangeHandler.
         */
        public void removeConnectionChangeHandler(Consumer<ConnectionHelper> connectionChangeHandler) {
            if (connectionChangeHandler != null && connectionChangeHandlers != null) {
                connectionChangeHandlers.remove(connectionChangeHandler);
                if (connectionChangeHandlers.isEmpty()) {
                    connectionChangeHandlers = null;
                }
            }
        }

        /**
         * Handlers run in the order they were registered. Each receives this helper so it can read
         * the new connection names, URLs or authentication right away.
         */
        public void notifyConnectionChangeHandlers() {
            if (connectionChangeHandlers != null) {
                connectionChangeHandlers.forEach(h -> h.accept(this));
            }
        }

        @Override
        public List<String> getURLConnectionNames() {
            IConnectionContext connectionContext = connectionContextSupplier.get();
            // With no connection context the names stay null, and the check below turns that into
            // the empty list.
            List<String> names = connectionContext == null ? null :
                connectionContext.getURLConnections().stream().map(c -> c.getName()).collect(Collectors.toList());
            // Names are sorted with StringUtil.collatorSort and wrapped so callers cannot change
            // them. No context or no connections gives Collections.emptyList(), never null.
            return names != null && !names.isEmpty() ?
                    Collections.unmodifiableList(StringUtil.collatorSort(names)) : Collections.emptyList();
        }

        @Override
        public String getURL(String urlConnectionName) {
            // Returns the URL of the first connection whose name matches exactly. An unknown name
            // or a missing connection context gives null.
            return findURLConnection(urlConnectionName).map(c -> c.getURL()).orElse(null);
        }

        @Override
        public AuthenticationInformation createAuthenticationInformation(String urlConnectionName) {
            IConnectionContext connectionContext = connectionContextSupplier.get();
            AuthenticationInformation authenticationInformation = null;
            if (connectionContext != null) {
                // An unknown name leaves urlConnection null. It is still passed to
                // getLoginConnection, and further down it means no policy agent is looked up.
                IURLConnection urlConnection = findURLConnection(urlConnectionName).orElse(null);
                ITypedDescribable loginConnection = connectionContext.getLoginConnection(urlConnection);
                if (loginConnection instanceof IConnectionContext.IOAuth2Connection) {
                    IConnectionContext.IOAuth2Connection oauth2Connection =
                            (IConnectionContext.IOAuth2Connection)loginConnection;
                    // The three supports checks run in this order, so a grant type accepted by
                    // more than one of them gets the first matching kind.
                    String grantType = OAuth2Connection.toRESTGrantType(oauth2Connection);
                    if (OAuth2Code.supports(grantType)) {
                        OAuth2Code information = new OAuth2Code();
                        // Of the three OAuth2 kinds, only the code flow sets authorization
                        // caching.
                        information.setCacheAuthorization(true);
                        information.setClientId(oauth2Connection.getClientId());
                        information.setClientSecret(oauth2Connection.getClientSecret());
                        information.setAuthorizationURI(oauth2Connection.getAuthorizationEndpoint());
                        information.setAccessTokenURI(oauth2Connection.getTokenEndpoint());
                        information.setRedirectionURI(oauth2Connection.getRedirectEndpoint());
                        information.setLogoutURI(oauth2Connection.getLogoutURL());
                        information.getScopes().addAll(oauth2Connection.getScopes());
                        information.setMultiTenantHeaderName(oauth2Connection.getMultiTenantHeaderName());
                        information.setIncludeBasicAuthorization(oauth2Connection.isIncludeBasicAuthHeader());
                        information.setCustomAuthHeaders(oauth2Connection.getCustomAuthHeaders());
                        authenticationInformation = information;
                    } else if (OAuth2Password.supports(grantType)) {
                        OAuth2Password information = new OAuth2Password();
                        information.setClientId(oauth2Connection.getClientId());
                        information.setClientSecret(oauth2Connection.getClientSecret());
                        information.setAccessTokenURI(oauth2Connection.getTokenEndpoint());
                        information.setLogoutURI(oauth2Connection.getLogoutURL());
                        information.getScopes().addAll(oauth2Connection.getScopes());
                        information.setMultiTenantHeaderName(oauth2Connection.getMultiTenantHeaderName());
                        information.setIncludeBasicAuthorization(oauth2Connection.isIncludeBasicAuthHeader());
                        information.setCustomAuthHeaders(oauth2Connection.getCustomAuthHeaders());
                        authenticationInformation = information;
                    } else if (OAuth2ClientCredentials.supports(grantType)) {
                        OAuth2ClientCredentials information = new OAuth2ClientCredentials();
                        information.setClientId(oauth2Connection.getClientId());
                        information.setClientSecret(oauth2Connection.getClientSecret());
                        information.setAccessTokenURI(oauth2Connection.getTokenEndpoint());
                        information.setIncludeBasicAuthorization(oauth2Connection.isIncludeBasicAuthHeader());
                        information.setCustomAuthHeaders(oauth2Connection.getCustomAuthHeaders());
                        authenticationInformation = information;
                    }
                } else if (loginConnection instanceof IConnectionContext.IHTTPBasicConnection) {
                    HTTPAuthentication information = new HTTPAuthentication();
                    // For basic authentication, an enabled OWSM policy on the URL connection
                    // decides whether the basic auth header is sent, and it overrides the login
                    // connection's own flag. The custom headers always come from the login
                    // connection. Without a URL connection there is no policy.
                    IOWSMPolicyAgent owsmAgent = urlConnection != null ? urlConnection.getSecurity().getOWSMPolicyAgent() : null;
                    if (owsmAgent != null &&
                            (Boolean)owsmAgent.isOWSMPolicyEnabled().interpret(connectionContext)) {
                        information.setIncludeBasicAuthHeader((Boolean)owsmAgent.getHTTPBasicInterpreter()
                                .getIncludeBasicAuthHeader().interpret(connectionContext));
                    } else {
                        information.setIncludeBasicAuthHeader(
                                ((IConnectionContext.IHTTPBasicConnection)loginConnection).isIncludeBasicAuthHeader());
                    }
                    information.setCustomAuthHeaders(
                            ((IConnectionContext.IHTTPBasicConnection)loginConnection).getCustomAuthHeaders());
                    authenticationInformation = information;
                }
            }
            return authenticationInformation;
        }

        /**
         * Shared by getURL and createAuthenticationInformation. It compares names with
         * Objects.equals, so a null name matches a connection whose name is null, and the first
         * match wins.
         */
        private Optional<? extends IURLConnection> findURLConnection(String name) {
            IConnectionContext connectionContext = connectionContextSupplier.get();
            if (connectionContext != null) {
                return connectionContext.getURLConnections().stream()
                        .filter(c -> Objects.equals(name, c.getName())).findFirst();
            }
            return Optional.empty();
        }

        /**
         * Gives the connection context only when asked. The helper can therefore be created before
         * that context exists; the outer context creates it lazily through getConnectionContext.
         */
        private Supplier<IConnectionContext> connectionContextSupplier;
        /**
         * Stays null while no handler is registered.
         */
        private List<Consumer<ConnectionHelper>> connectionChangeHandlers;
    }

    /**
     * Registered on the connection context by getConnectionContext. An outside change, a
     * reversible change or a save of that context all reset it and then notify the helper's
     * handlers, so they can re-read names, URLs and authentication.
     */
    private class ConnectionContextListener extends ExecutableContextAdapter {
        public void handleReversibleExternalChange(IOEPEContext context) {
            try {
                // The reset runs without a progress monitor. A CoreException is rethrown
                // unchecked, so the handlers are not notified in that case. An interrupted reset
                // still goes on to notify them.
                context.reset(null);
            } catch (InterruptedException ignored) {
            } catch (CoreException ce) {
                throw new RuntimeException(ce);
            }
            if (connectionHelper != null) {
                connectionHelper.notifyConnectionChangeHandlers();
            }
        }

        /**
         * Both events pass to handleReversibleExternalChange, so every kind of change takes the
         * same reset-then-notify path.
         */
        public void handleExternalChange(IOEPEContext source, Set<? extends IObject> invalidObjects) {
            handleReversibleExternalChange(source);
        }

        public void handleSave(IOEPEExecutableContext context, IOEPEExecutableContext.ISaveSummary saveSummary) {
            handleReversibleExternalChange(context);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(RESTServiceContext.class.getName());
    /**
     * URI scheme of the temporary resource that createObjects makes for a context with no file.
     */
    private static final String NO_FILE_RESOURCE_SCHEME = "restservicecontext";

    @Override
    public IRESTServiceContext initialize(IProgressMonitor monitor) throws InterruptedException, CoreException {
        if (!isInitialized()) {
            try {
                createObjects(monitor);
                return (IRESTServiceContext)initialize(this);
            } catch (InterruptedException e) {
                throw e;
            } catch (Exception e) {
                throwNotInitializedException(e);
            }
        }
        return this;
    }

    @Override
    public IRESTServiceContext initialize(IFile file, IProgressMonitor monitor)
            throws InterruptedException, CoreException {
        if (!isInitialized()) {
            try {
                // The file is set before loading and cleared in both catch blocks, so a failed
                // load leaves the context with no file.
                this.file = file;
                loadObjects(file, monitor);
                return (IRESTServiceContext)initialize(this);
            } catch (InterruptedException e) {
                this.file = null;
                throw e;
            } catch (Exception e) {
                this.file = null;
                throwNotInitializedException(e);
            }
        }
        return this;
    }

    @Override
    protected void doDispose() {
        if (validator != null) {
            validator.dispose();
            validator = null;
        }
        if (rootObject != null) {
            rootObject.dispose();
            rootObject = null;
        }
        if (domainObject != null) {
            domainObject.dispose();
            domainObject = null;
        }
        if (profilesObject != null) {
            profilesObject.dispose();
            profilesObject = null;
        }
        if (connectionContext != null) {
            connectionContext.dispose();
            connectionContext = null;
        }
        if (connectionHelper != null) {
            connectionHelper.dispose();
            connectionHelper = null;
        }
        if (peristenceHelper != null) {
            peristenceHelper.dispose();
            peristenceHelper = null;
        }
        peristenceHelperListener = null;
        file = null;
        fileResource = null;
        availableDataTypes = null;
        super.doDispose();
    }

    @Override
    protected boolean doReset(IProgressMonitor monitor) throws InterruptedException, CoreException {
        if (rootObject != null) {
            rootObject.dispose();
            rootObject = null;
        }
        if (domainObject != null) {
            domainObject.dispose();
            domainObject = null;
        }
        if (profilesObject != null) {
            profilesObject.dispose();
            profilesObject = null;
        }
        if (peristenceHelper != null) {
            peristenceHelper.dispose();
            peristenceHelper = null;
        }
        // The cached list holds the old domain's children, so it must be cleared for
        // getAvailableDataTypes to rebuild it from the new domain.
        availableDataTypes = null;
        try {
            if (file != null) {
                loadObjects(file, monitor);
            } else {
                createObjects(monitor);
            }
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            throw DTRTUtil.toCoreException(e);
        }
        return super.doReset(monitor);
    }

    /**
     * Called first by both loadObjects and createObjects, because each needs the helper's resource
     * set. A new persistence helper is made on every load, create or reset. The listener is made
     * once and reused, and it sends changes in watched files to this context's reversible
     * outside-change handling.
     */
    private void initialize() {
        if (peristenceHelperListener == null) {
            peristenceHelperListener = new EMFContextPeristenceHelper.IPeristenceHelperListener() {
                @Override
                public void handleMonitoredFilesChange(Map<IFile, Resource> changedResources) {
                    RESTServiceContext.this.handleReversibleExternalChange();
                }
            };
        }
        peristenceHelper = new EMFContextPeristenceHelper(peristenceHelperListener);
    }

    /**
     * Loads the resource and wraps its Root and Domain. Unlike createObjects, it builds the
     * profile children right away.
     */
    private void loadObjects(IFile file, IProgressMonitor monitor) throws Exception {
        initialize();
        Pair<Root, Domain> pair = loadRootObjects(file, monitor);
        rootObject = new RootObject(this, pair.getFirst());
        domainObject = new DomainObject(this, pair.getSecond());
        profilesObject = new ProfilesNode(this, pair.getFirst());
        // Called only to build the profile child nodes now; the returned list is not used.
        profilesObject.getChildren();
    }

    /**
     * Loads the file into the helper's resource set and takes the first Root and the first Domain
     * among the top-level contents, stopping as soon as both are found. A file without a Root is
     * rejected with IllegalArgumentException. A missing Domain leaves the second value of the pair
     * null, and loadObjects passes that null on to DomainObject. The Root has its metadata
     * refreshed while it is picked up.
     */
    private Pair<Root, Domain> loadRootObjects(IFile file, IProgressMonitor monitor) throws Exception {
        // The built-in types the file refers to (restdomain:/...) resolve only against domains already in the set.
        TypeUtil.loadDefaultDomainsAndTypeMap(peristenceHelper.getResourceSet());
        fileResource = EMFUtil.load(peristenceHelper.getResourceSet(), file, "oracle.eclipse.tools.rest.api");
        Root root = null;
        Domain domain = null;
        for (EObject eObj : fileResource.getContents()) {
            if (root == null && eObj instanceof Root) {
                root = initialize((Root)eObj);
            }
            if (domain == null && eObj instanceof Domain) {
                domain = (Domain)eObj;
            }
            if (root != null && domain != null) {
                break;
            }
        }
        if (root == null) {
            throw new IllegalArgumentException(NLS.bind(Messages.invalidFileNoRoot, file));
        }
        return new Pair<>(root, domain);
    }

    private void createObjects(IProgressMonitor monitor) throws Exception {
        initialize();
        URI uri = URI.createURI(new StringBuilder(NO_FILE_RESOURCE_SCHEME).
                                append("://temporaryfile").
                                append(System.nanoTime()).
                                append(".xml").
                                toString());
        // Later, setFile moves this same resource to a platform URI, so the in-memory content can
        // be saved under a file without being rebuilt.
        fileResource = peristenceHelper.getResourceSet().createResource(uri, "oracle.eclipse.tools.rest.api");

        Root root = APIFactory.eINSTANCE.createRoot();
        initialize(root);
        // A new model starts with the default names from Messages for both the Root and the
        // Domain.
        root.setName(Messages.rootDefaultName);
        Domain domain = TypeFactory.eINSTANCE.createDomain();
        domain.setName(Messages.domainDefaultName);
        fileResource.getContents().add(root);
        fileResource.getContents().add(domain);

        rootObject = new RootObject(this, root);
        domainObject = new DomainObject(this, domain);
        profilesObject = new ProfilesNode(this, root);
    }

    /**
     * Used for both loaded and newly created roots. It returns the same Root so loadRootObjects
     * can assign it in one expression.
     */
    private Root initialize(Root root) throws IOException {
        // Refresh the meta data, with cleanup, when the root is initialized
        root.refreshMetadata(true, true);
        return root;
    }

    @Override
    public IFile getFile() {
        return file;
    }

    @Override
    public boolean isValidFile(IFile file) {
        try {
            if (computeValidURI(file) != null) {
                return true;
            }
        } catch (Exception e) {
            // Ignore
        }
        return false;
    }

    @Override
    public boolean isValidContainer(IContainer container) {
        // A container is valid when the context factory makes a context of exactly this class for
        // it, compared with getClass().isInstance.
        IRESTServiceContext context = (IRESTServiceContext)DTRTUtil.createContext(container, IRESTServiceContext.class);
        if (context != null && getClass().isInstance(context)) {
            return true;
        }
        return false;
    }

    private URI computeValidURI(IFile file) {
        // Requires an initialized context and a non-null file, and the context factory must make a
        // context of this same class for the file. If that test fails, IllegalArgumentException is
        // thrown. On success it returns a platform resource URI built from the file's full
        // workspace path with encoding turned on.
        checkInitialized();
        Objects.requireNonNull(file);
        IRESTServiceContext context = (IRESTServiceContext)DTRTUtil.createContext(file, IRESTServiceContext.class);
        if (context != null && getClass().isInstance(context)) {
            return URI.createPlatformResourceURI(file.getFullPath().toString(), true);
        }
        else {
            throw new IllegalArgumentException(NLS.bind(Messages.invalidProjectForFile, file));
        }
    }

    @Override
    public void setFile(IFile file) throws IllegalStateException, IllegalArgumentException {
        // The URI is worked out before anything is assigned, so an invalid file leaves both the
        // resource URI and the file field as they were. Once a file is set, reset reloads from it
        // instead of recreating an empty model.
        fileResource.setURI(computeValidURI(file));
        this.file = file;
    }

    @Override
    public boolean shouldPerformSaveAs() {
        // True exactly when no file is set, since a model built in memory has nowhere to be saved
        // yet.
        if (getFile() == null) {
            return true;
        }
        return false;
    }

    public Map<? extends IOEPEExecutableContext, List<? extends IFile>> getConflictingFiles(
            Collection<? extends IOEPEContext> contexts, IProgressMonitor monitor) throws InterruptedException, CoreException {
        // Without a persistence helper, that is before initialization or after dispose, no file
        // conflicts.
        return peristenceHelper != null ? peristenceHelper.getConflictingFiles(this, contexts, monitor) : Collections.emptyMap();
    }

    @Override
    public Set<IFile> computeAffectedFiles(IProgressMonitor monitor) throws InterruptedException, CoreException {
        // Without a helper, a new empty mutable set is returned.
        return peristenceHelper != null ? peristenceHelper.computeAffectedFiles(monitor) : new HashSet<IFile>(0);
    }

    public IObjectTranslator getTranslator() {
        // This context gives no object translator.
        return null;
    }

    public IContextValidator getValidator() {
        // The validator is created on first request and reused until dispose; reset keeps it.
        RESTServiceContextValidator validator;
        if (this.validator == null) {
            this.validator = validator = new RESTServiceContextValidator(this);
        } else {
            validator = this.validator;
        }
        return validator;
    }

    public boolean isKnown(IObject object) throws IllegalStateException {
        // An object is known when this context is not disposed, the object is not disposed, and
        // either its top wrapper is an EMFBaseObject owned by this context or it is a profile node
        // or profiles node owned by this context.
        if (!isDisposed() && DTRTObjectUtil.isNotDisposed(object)) {
            IObject root = getEMFBaseObjectRoot(object);
            if ((root != null && ((EMFBaseObject)root).getContext() == this) ||
                    (object instanceof IProfileNode && ((IProfileNode)object).getContext() == this) ||
                    (object instanceof ProfilesNode && ((ProfilesNode)object).getContext() == this)) {
                return true;
            }
        }
        return false;
    }

    private EMFBaseObject<?> getEMFBaseObjectRoot(IObject object) {
        // Walks up to the object's top wrapper and returns it only if it is EMF-backed; otherwise
        // returns null.
        IObject root = DTRTObjectUtil.getRootObject(object);
        return root instanceof EMFBaseObject ? (EMFBaseObject<?>)root : null;
    }

    protected IObject doFind(java.net.URI objectURI) throws Exception {
        // Passes whichever of the root, domain and profiles trees exist to DTRTObjectUtil.find. A
        // null URI, no trees or no match gives null.
        if (objectURI != null) {
            List<IObject> objects = new ArrayList<>(2);
            RootObject rootObject = getRoot();
            if (rootObject != null) {
                objects.add(rootObject);
            }
            DomainObject domainObject = getDomain();
            if (domainObject != null) {
                objects.add(domainObject);
            }
            ProfilesNode profilesObject = getProfilesRoot();
            if (profilesObject != null) {
                objects.add(profilesObject);
            }
            if (!objects.isEmpty()) {
                IObject object = DTRTObjectUtil.find(objects, objectURI);
                if (object != null) {
                    return object;
                }
            }
        }
        return null;
    }

    public IFile getAccessibleFile(IObject object) throws IllegalArgumentException, IllegalStateException {
        // Finds the file holding the decorated EMF object of the object's top wrapper. The file is
        // returned only when it is accessible, and unknown objects give null.
        if (isKnown(object)) {
            // isKnown may accept a profile node whose root object is not an EMFBaseObject; then
            // this root is null and so is the file.
            EMFBaseObject<?> root = getEMFBaseObjectRoot(object);
            EObject eObject = root != null ? root.getDecoratedObject() : null;
            IFile file = DTRTUtil.getFile(eObject);
            if (file != null && file.isAccessible()) {
                return file;
            }
        }
        return null;
    }

    public List<? extends IFileMarker> getAccessibleDeclarations(IObject object) throws IllegalArgumentException, IllegalStateException {
        // One text marker covering the whole file, or an empty list when no accessible file is
        // found.
        IFile file = getAccessibleFile(object);
        return file != null ?
                Collections.singletonList(new FileMaker(file, "org.eclipse.core.resources.textmarker")) : Collections.emptyList();
    }

    public List<? extends ITypedDescribable> getCreatableTypes(Class<? extends IObject> baseType) {
        // Nothing can be created by class alone.
        return Collections.emptyList();
    }

    @Override
    public List<? extends ITypedDescribable> getCreatableTypes(IObject parent) {
        return parent == getRoot() ? Collections.singletonList(PathObject.TYPED_DESCRIBABLE) :
            parent instanceof PathObject ? Collections.unmodifiableList(
                    Arrays.asList(RequestObject.TYPED_DESCRIBABLE, PathObject.TYPED_DESCRIBABLE)) :
            parent instanceof RESTObjectFolder &&
                    ((RESTObjectFolder)parent).getFolderType() == RESTObjectFolder.FolderType.REQUESTS ?
                            Collections.singletonList(RequestObject.TYPED_DESCRIBABLE) :
                                parent instanceof DomainObject ? Collections.unmodifiableList(
                                        Arrays.asList(ComplexTypeObject.TYPED_DESCRIBABLE, SimpleTypeObject.TYPED_DESCRIBABLE)) :
                                            parent instanceof ComplexTypeObject ?
                                                    Collections.singletonList(AttributeObject.TYPED_DESCRIBABLE) :
                                                        parent instanceof ProfilesNode ?
                                                                ((ProfilesNode)parent).getCreatableProfiles() :
                                                                    parent instanceof IProfileNode ?
                                                                            ((IProfileNode)parent).getManager().
                                                                                getCreateableTypes((IProfileNode)parent):
                                        Collections.emptyList();
    }

    /**
     * Returns null for every input; this context does not suggest ids.
     */
    public String computeUniqueId(ITypedDescribable creatableType, String baseId) {
        return null;
    }

    public String computeUniqueId(IObject parent, ITypedDescribable creatableType, String baseId) {
        return null;
    }

    public boolean canModifyId(ITypedDescribable type) {
        // Ids may be edited for every type.
        return true;
    }

    @Override
    public RootObject getRoot() {
        return rootObject;
    }

    @Override
    public Metadata getMetadata() {
        // Metadata of the decorated Root; null before initialization or after dispose.
        RootObject rootObject = getRoot();
        return rootObject != null ? rootObject.getDecoratedObject().getMetadata() : null;
    }

    @Override
    public DomainObject getDomain() {
        return domainObject;
    }

    @Override
    public ProfilesNode getProfilesRoot() {
        return profilesObject;
    }

    @Override
    public List<? extends IDescribable> getAvailableDataTypes() {
        if (availableDataTypes == null && !isDisposed()) {
            assert peristenceHelper != null;
            List<DescribableType> defaultTypes = null;
            Iterable<Domain> defaultDomains;
            try {
                defaultDomains = TypeUtil.loadDefaultDomainsAndTypeMap(peristenceHelper.getResourceSet());
            } catch (IOException ioe) {
                RuntimeUtil.logIgnoredException(LOGGER, ioe);
                defaultDomains = null;
            }
            if (defaultDomains != null) {
                // A LinkedHashSet keeps the order in which types are first seen and keeps a Type
                // object once, even when it is reached through more than one default domain.
                Set<oracle.eclipse.tools.type.Type> types = new LinkedHashSet<>();
                for (Domain domain : defaultDomains) {
                    for (oracle.eclipse.tools.type.Type type : domain.getTypes()) {
                        types.add(type);
                    }
                }
                if (!types.isEmpty()) {
                    defaultTypes = new ArrayList<>(types.size());
                    for (oracle.eclipse.tools.type.Type type : types) {
                        defaultTypes.add(new DescribableType(type));
                    }
                }
            }
            DomainObject domainObject = getDomain();
            availableDataTypes =  domainObject != null && defaultTypes != null ?
                    new CompoundList(domainObject.getChildren(), defaultTypes).setDynamic(true) :
                        domainObject != null ? domainObject.getChildren() :
                            defaultTypes != null ? defaultTypes : Collections.emptyList();
        }
        return availableDataTypes;
    }

    @Override
    public boolean isAPIObject(IRESTObject object) {
        // True for a known object whose top wrapper is the RootObject, so anything in the API tree
        // counts, at any depth.
        if (isKnown(object)) {
            IObject root = DTRTObjectUtil.getRootObject(object);
            if (root instanceof RootObject) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDataTypeObject(IRESTObject object) {
        // True for a known object whose top wrapper is the DomainObject.
        if (isKnown(object)) {
            IObject root = DTRTObjectUtil.getRootObject(object);
            if (root instanceof DomainObject) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isProfileObject(IRESTObject object) {
        // A ProfilesNode is accepted without the isKnown check; other profile nodes must belong to
        // this context.
        if ((isKnown(object) && object instanceof IProfileNode) || object instanceof ProfilesNode) {
            return true;
        }
        return false;
    }

    @Override
    public BaseObject findBaseObject(IRESTObject object) {
        if (isKnown(object) && (object instanceof BaseObjectImpl)) {
            Object decoratedObject = ((BaseObjectImpl)object).getDecoratedObject();
            if (decoratedObject instanceof BaseObject) {
                return (BaseObject)decoratedObject;
            }
        }
        return null;
    }

    @Override
    public IRESTObject findRESTObject(BaseObject object) {
        if (object == null) {
            return null;
        }
        if (object instanceof Profile) {
            //Traverse the Profiles to get the right ProfileNode to return
            List<IProfileNode> nodes = new ArrayList<IProfileNode>();
            // The return inside the lambda only ends work on the current element, so the stream
            // goes on. Every matching node is collected, and the first one is returned.
            getProfilesRoot().getProfiles().stream().forEach(o -> {
                if (o instanceof ProfileNode) {
                    ProfileNode pn = (ProfileNode) o;
                    AbstractProfileObject obj = (AbstractProfileObject) pn.getDecoratedObject();
                    if (obj.getEObject() == object) {
                        nodes.add(o);
                        return;
                    }
                }
            });
            return !nodes.isEmpty() ? nodes.get(0) : null;
        }
        // Search the API tree first, then the data types
        StructuredTypeChildIterator<IRESTObjectChild> iterator = new StructuredTypeChildIterator<>(getRoot());
        // Stops at the end of the API tree without a match and goes on to the domain tree.
        do {
            if (iterator.hasNext()) {
                IRESTObjectChild next = iterator.next();
                if (findBaseObject(next) == object) {
                    return next;
                }
            }
            else {
                break;
            }
        } while (true);
        iterator = new StructuredTypeChildIterator<>(getDomain());
        do {
            if (iterator.hasNext()) {
                IRESTObjectChild next = iterator.next();
                // Unique indexes are matched through the complex type that contains them, so this
                // test runs before the plain comparison. If that type's index list has no wrapper
                // for the model object, null is returned and the search ends there.
                if (isUniqueIndex(next, object)) {
                    return ((ComplexTypeObject)next).getUniqueIndexes().stream().
                            filter(index -> index.getDecoratedObject() == object).findFirst().orElse(null);
                }
                if (findBaseObject(next) == object) {
                    return next;
                }
            }
            else {
                return null;
            }
        } while (true);
    }

    private boolean isUniqueIndex(IRESTObjectChild treeObject, BaseObject object) {
        // True when the object is a UniqueIndex whose direct EMF container is the complex type's
        // decorated model object.
        if (object instanceof UniqueIndex && treeObject instanceof ComplexTypeObject &&
                ((UniqueIndex)object).eContainer() == ((ComplexTypeObject)treeObject).getDecoratedObject()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canCreateClientObject(IRESTObject object) {
        // Only known request objects can produce client objects.
        if ((object instanceof RequestObject) && isKnown(object)) {
            return true;
        }
        return false;
    }

    @Override
    public ClientObject createClientObject(IRESTObject object) {
        // Builds the client object from the decorated Request. A non-request object, an unknown
        // object or a missing Request gives null.
        if (canCreateClientObject(object)) {
            Request request = ((RequestObject)object).getDecoratedObject();
            if (request != null) {
                return ClientUtil.createClientObject(request);
            }
        }
        return null;
    }

    @Override
    public IStatus generateArtifact(IRESTServiceContext.IArtifactGenerator generator) throws Exception {
        RootObject rootObject = getRoot();
        if (rootObject == null || rootObject.getDecoratedObject() == null) {
            throw new IllegalStateException(Messages.generatorNoRootObject);
        }
        DomainObject domainObject = getDomain();
        List<Type> types = domainObject == null || domainObject.getDecoratedObject() == null ?
                Collections.emptyList() : domainObject.getDecoratedObject().getTypes();
        IStatus status = generator.generate(this, rootObject.getDecoratedObject(), types);
        return status == null ? Status.OK_STATUS : status;
    }

    @Override
    public IStatus generateProfile(ProfileNode profile) throws Exception {
        // Generation is left to the profile node itself.
        return profile.generate();
    }

    @Override
    public IStatus importRESTDefinition(IRESTServiceContext.IRESTImporter importer, Set<String> importTypes) throws Exception {
        RootObject rootObject = getRoot();
        if (rootObject == null || rootObject.getDecoratedObject() == null) {
            throw new IllegalStateException(Messages.generatorNoRootObject);
        }
        IStatus status = importer.importRESTArtifact(this, importTypes);
        return status == null ? Status.OK_STATUS : status;
    }

    private IConnectionContext getConnectionContext() {
        // Returns null once disposed. Otherwise the connection context is created on first use for
        // this context's file, initialized with that file's assembly project, and given a
        // ConnectionContextListener. If initialization fails, the new context is disposed, the
        // failure is logged and null is returned, so the next call tries again.
        if (isDisposed()) {
            return null;
        }
        if (connectionContext == null) {
            IConnectionContext connectionContext = (IConnectionContext)DTRTUtil
                    .createContext(getFile(), IConnectionContext.class);
            if (connectionContext != null) {
                try {
                    connectionContext.initialize(DTRTApplicationUtil.getAssemblyProject(getFile()), null);
                    connectionContext.addListener(new ConnectionContextListener());
                    // Stored only after initialization and listener registration both succeed, so
                    // a half-prepared context is not cached.
                    this.connectionContext = connectionContext;
                } catch (Exception ignore) {
                    connectionContext.dispose();
                    RuntimeUtil.logIgnoredException(LOGGER, ignore);
                }
            }
        }
        return connectionContext;
    }

    @Override
    public ConnectionHelper getConnectionHelper() {
        if (connectionHelper == null) {
            // Made once. The method reference means the connection context is not created here,
            // only when the helper first needs it.
            connectionHelper = new ConnectionHelperImpl(this::getConnectionContext);
        }
        return connectionHelper;
    }

    @Override
    public IConnectionContext.IConnectionWizard createConnectionWizard(Object wizardScope,
            AuthenticationInformation authInformation) {
        // The wizard comes from the connection context, with its login connection filled in from
        // the given authentication. No connection context gives a null wizard, and an unrecognized
        // authentication gives a null login connection.
        IConnectionContext connectionContext = getConnectionContext();
        IConnectionContext.IConnectionWizard wizard = connectionContext != null ?
                connectionContext.createConnectionWizard(wizardScope) : null;
        if (wizard != null) {
            wizard.setLoginConnection(getLoginConnection(authInformation));
        }
        return wizard;
    }

    private ITypedDescribable getLoginConnection(AuthenticationInformation authInformation) {
        // Maps the other way from createAuthenticationInformation. HTTP authentication becomes an
        // HTTPBasicConnection and each of the three OAuth2 kinds becomes an OAuth2Connection. Null
        // or any other type gives null.
        if (authInformation instanceof HTTPAuthentication) {
            return new HTTPBasicConnection((HTTPAuthentication)authInformation);
        } else if (authInformation instanceof OAuth2Code) {
            return new OAuth2Connection((OAuth2Code)authInformation);
        } else if (authInformation instanceof OAuth2Password) {
            return new OAuth2Connection((OAuth2Password)authInformation);
        } else if (authInformation instanceof OAuth2ClientCredentials) {
            return new OAuth2Connection((OAuth2ClientCredentials)authInformation);
        }
        return null;
    }

    @Override
    public ClientUtil.APIObjectMatch findAPIObject(ClientObject clientObject) {
        // Matches the client object against the API tree of the Root model. No client object, no
        // root wrapper or no Root model gives null.
        if (clientObject != null) {
            RootObject rootObject = getRoot();
            if (rootObject != null && rootObject.getDecoratedObject() != null) {
                return ClientUtil.findAPIObject(rootObject.getDecoratedObject(), clientObject);
            }
        }
        return null;
    }

    @Override
    public DataTypeAnalyser computeTypes(ContentTypeHandler.Content<?> content, String namePrefix, IProgressMonitor monitor)
            throws Exception {
        // Infers types from the content into the domain model and returns the analyser. Missing
        // content, domain wrapper or Domain model gives null.
        if (content != null) {
            DomainObject domainObject = getDomain();
            if (domainObject != null) {
                Domain domain = domainObject.getDecoratedObject();
                if (domain != null) {
                    // The name handler takes the file's project; an unsaved context has none, and
                    // the handler then falls back to any Java project of the workspace.
                    return content.inferTypes(domain, new JDTNameHandler(getFile() != null ? getFile().getProject() : null), namePrefix, monitor);
                }
            }
        }
        return null;
    }

    protected <T extends ICommand> T doCreateCommand(Class<T> type) {
        // Each supported command interface gets this context's implementation. Types are compared
        // by exact class, so any other interface, including a sub-interface of a supported one,
        // gives null.
        Object command =
                type == ISetCommand.class ? new RESTServiceContextSetCommand(this) :
                    type == IAddCommand.class ? new BasicAddCommand(this) :
                        type == IRemoveCommand.class ? new BasicRemoveCommand(this) :
                            type == IReorderCommand.class ? new EMFReorderCommand(this) :
                                type == ICreateObjectCommand.class ? new RESTServiceContextCreateObjectCommand(this) :
                                    type == IDeleteObjectCommand.class ? new RESTServiceContextDeleteObjectCommand(this) :
                                        type == IImportClientDataCommand.class ? new ImportClientDataCommand(this) :
                                            type == IImportRESTDataCommand.class ? new ImportRESTDataCommand(this) :
                                                null;
        return command != null ? type.cast(command) : null;
    }

    public <T extends IObjectEditor> T createObjectEditor(Class<T> type, IObject object) {
        // Only UI editors are made, and only for known REST objects; all other requests give null.
        if (type == IUIObjectEditor.class && isKnown(object) && object instanceof IRESTObject) {
            return type.cast(RESTServiceEditorUtil.createObjectEditor(this, (IRESTObject)object));
        }
        return null;
    }

    @Override
    public boolean needsSaving() {
        // Unsaved new content or dirty resources need saving
        if (isDisposed() || !isInitialized()) {
            return false;
        }
        else if ((file != null ||
                (getRoot().getChildren().isEmpty() && getDomain().getChildren().isEmpty())) &&
                (peristenceHelper == null || !peristenceHelper.needsSaving())) {
            return false;
        }
        return true;
    }

    protected IOEPEExecutableContext.ISaveSummary doSave(
            List<? extends IOEPEExecutableContext.IContextSaveParticipant> participants, IProgressMonitor monitor)
            throws Exception {
        // Saving is passed to the persistence helper, together with the participants and the
        // monitor, and the helper's summary is returned.
        return peristenceHelper.save(this, participants, monitor);
    }

    @Override
    public IConnectionContext.IConnectionCreator createConnectionCreator(AuthenticationInformation authInformation) {
        // Same as createConnectionWizard, but it returns a connection creator with the login
        // connection filled in from the given authentication.
        IConnectionContext connectionContext = getConnectionContext();
        IConnectionContext.IConnectionCreator creator = connectionContext != null ?
                connectionContext.createConnectionCreator() : null;
        if (creator != null) {
            creator.setLoginConnection(getLoginConnection(authInformation));
        }
        return creator;
    }



    /**
     * Owns the resource set that holds the model. It is replaced on every load, create or reset
     * and set to null on dispose.
     */
    private EMFContextPeristenceHelper peristenceHelper;
    /**
     * Created once and reused by every persistence helper this context makes.
     */
    private EMFContextPeristenceHelper.IPeristenceHelperListener peristenceHelperListener;
    /**
     * Created lazily by getValidator and released only by doDispose.
     */
    private RESTServiceContextValidator validator;
    /**
     * Null for a model that exists only in memory. Reset checks it to choose between loading and
     * creating.
     */
    private IFile file;
    /**
     * The resource holding the Root and the Domain. setFile changes its URI.
     */
    private Resource fileResource;
    private RootObject rootObject;
    private DomainObject domainObject;
    private ProfilesNode profilesObject;
    /**
     * Cache for getAvailableDataTypes, cleared by reset and dispose.
     */
    private List<? extends IDescribable> availableDataTypes;
    /**
     * Created lazily by getConnectionContext. It survives resets and is disposed only by
     * doDispose.
     */
    private IConnectionContext connectionContext;

    /**
     * Created lazily by getConnectionHelper and used by ConnectionContextListener to notify
     * handlers; null until first requested.
     */
    ConnectionHelperImpl connectionHelper;
}
