/*
 * Undoable command that imports a captured REST client call and its response data into a REST API
 * model. Callers configure it through the setClientObjectData and setTypeData setters.
 * assertExecution then checks the settings, and doExecute copies the client's request under a new
 * or matched path, adds inferred data types to the domain, and optionally gives the request a
 * representation or redirection output. An EMF ChangeRecorder captures all model edits, and the
 * resulting change description is replayed in reverse for undo and again for redo. Afterwards,
 * getAffectedObjects finds the tree objects that wrap the imported request and types.
 */
package oracle.eclipse.tools.vbundle.rest.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.StructuredTypeChildIterator;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.CommandImpl;
import oracle.eclipse.tools.ide.rest.context.IImportClientDataCommand;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;
import oracle.eclipse.tools.rest.api.APIFactory;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.RedirectionOutput;
import oracle.eclipse.tools.rest.api.Representation;
import oracle.eclipse.tools.rest.api.RepresentationOutput;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.RequestOutputType;
import oracle.eclipse.tools.rest.client.ClientObject;
import oracle.eclipse.tools.rest.runtime.address.AddressUtil;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.util.OEPEUtil;
import oracle.eclipse.tools.util.rest.api.APIUtil;
import oracle.eclipse.tools.util.rest.client.ClientUtil;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandler;
import oracle.eclipse.tools.util.type.inferencer.DataTypeAnalyser;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RequestObject;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RootObject;
import oracle.eclipse.tools.vbundle.rest.object.type.DomainObject;
import oracle.eclipse.tools.vbundle.rest.object.type.TypeObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;
import org.eclipse.emf.ecore.util.EcoreUtil;

@SuppressWarnings( { "rawtypes", "unchecked" } )
final class ImportClientDataCommand 
  extends CommandImpl 
  implements IImportClientDataCommand
  {
  public ImportClientDataCommand( final IRESTServiceContext commandStack )
    {
    super( commandStack );
    }
  
  
  @Override
  public void dispose()
    {
    this.clientObject = null;
    this.apiObjectMatch = null;
    this.content = null;
    this.dataTypeAnalyser = null;
    this.request = null;
    
    if( this.types != null )
      {
      this.types.clear();
      this.types = null;
      }
    
    if( this.affectedObjects != null )
      {
      this.affectedObjects.clear();
      this.affectedObjects = null;
      }
    
    super.dispose();
    }

  
  @Override
  public IRESTServiceContext getCommandStack()
    {
    return (IRESTServiceContext)super.getCommandStack();
    }


  @Override
  public List<? extends IObject> getAffectedObjects()
    {
    // Nothing is reported before the first execution or right after an undo.
    if( this.getLastOperation() == null || this.getLastOperation() == ICommand.CommandOperation.UNDO )
      {
      return Collections.emptyList();
      }
    
    // The list is built once and cached; doUndo clears it so a later redo rebuilds it.
    if( this.affectedObjects == null )
      {
      this.affectedObjects = new LinkedList<IObject>();
      
      // walk the tree structure and look for the object wrapping the imported request
      if( this.request != null )
        {
        final StructuredTypeChildIterator<IRESTObjectChild> i = new StructuredTypeChildIterator( this.getCommandStack().getRoot() );
        
        while( i.hasNext() )
          {
          final IRESTObjectChild child = i.next();
          
          if( child instanceof RequestObject )
            {
            // Matches by identity against the copied request, not by equality; prune is called on
            // every RequestObject whether it matched or not.
            if( ( (RequestObject)child ).getDecoratedObject() == this.request )
              {
              this.affectedObjects.add( child );
              }
            
            i.prune();  
            }
          }
        }
      
      // Types are searched only when the import recorded any and a domain exists; each TypeObject
      // is checked against the recorded types list.
      if( this.types != null && ! this.types.isEmpty() && this.getCommandStack().getDomain() != null )
        {
        final StructuredTypeChildIterator<IRESTObjectChild> i = new StructuredTypeChildIterator( this.getCommandStack().getDomain() );
        
        while( i.hasNext() )
          {
          final IRESTObjectChild child = i.next();
          
          if( child instanceof TypeObject )
            {
            if( this.types.contains( ( (TypeObject)child ).getDecoratedObject() ) )
              {
              this.affectedObjects.add( child );
              }
            
            i.prune();
            }
          }
        }
      }
    
    // Callers get a read-only view of the cached list.
    return Collections.unmodifiableList( this.affectedObjects );
      }


  public String getLabel()
    {
    return Messages.importClientDataCommandLabel;
    }
  
  
  @Override
  public ImportClientDataCommand clone()
    {
    // The copy shares the same settings but not the execution state, so it can be run on its own.
    // Each form of setClientObjectData sets its own fields, so both are called.
    return
      new ImportClientDataCommand( this.getCommandStack() )
        .setClientObjectData
          ( 
            this.getClientObject(), 
            this.getAPIObjectMatch(), 
            this.isCombinePaths(), 
            this.getRequestName(), 
            this.getRequestOutputType() 
          )
        .setClientObjectData
          ( 
            this.getClientObject(), 
            this.getRootPath(), 
            this.getRequestName(), 
            this.getRequestOutputType() 
          )
        .setTypeData
          ( 
            this.getContent(), 
            this.getDataTypeAnalyser(), 
            this.isMergeMatchingTypes() 
          );    
    }


  @Override
  public ImportClientDataCommand setClientObjectData
    ( 
      final ClientObject clientObject, 
      final String rootPath, 
      final String requestName, 
      final RequestOutputType requestOutputType
    )
    {
    // checkExecuted runs before any field changes. This form sets rootPath but leaves
    // apiObjectMatch and combinePaths as they were.
    this.checkExecuted();
    this.clientObject      = clientObject;
    this.rootPath          = rootPath;  
    this.requestName       = requestName;
    this.requestOutputType = requestOutputType;
    return this;
    }
  
  
  @Override
  public ImportClientDataCommand setClientObjectData
    ( 
      final ClientObject clientObject, 
      final ClientUtil.APIObjectMatch apiObjectMatch, 
      final boolean combinePaths, 
      final String requestName, 
      final RequestOutputType requestOutputType
    )
    {
    // Unlike the root-path form, this one sets the API match and combinePaths and leaves rootPath
    // as it was.
    this.checkExecuted();
    this.clientObject      = clientObject;
    this.apiObjectMatch    = apiObjectMatch;  
    this.combinePaths      = combinePaths;  
    this.requestName       = requestName;
    this.requestOutputType = requestOutputType;
    return this;
    }
  
  
  @Override
  public ClientObject getClientObject()
    {
    return this.clientObject;
    }
  
  
  @Override
  public String getRootPath()
    {
    return this.rootPath;
    }
  
  
  @Override
  public ClientUtil.APIObjectMatch getAPIObjectMatch()
    {
    return this.apiObjectMatch;
    }
  
  
  @Override
  public boolean isCombinePaths()
    {
    return this.combinePaths;
    }
  

  @Override
  public String getRequestName()
    {
    return this.requestName;
    }
  
  
  @Override
  public RequestOutputType getRequestOutputType()
    {
    return this.requestOutputType;
    }
  
  
  @Override
  public ImportClientDataCommand setTypeData
    ( 
      final ContentTypeHandler.Content<?> content, 
      final DataTypeAnalyser dataTypeAnalyser, 
      final boolean mergeMatchingTypes
    )
    {
    this.checkExecuted();
    this.content            = content;
    this.dataTypeAnalyser   = dataTypeAnalyser;
    this.mergeMatchingTypes = mergeMatchingTypes;
    return this;
    }
  
  
  @Override
  public ContentTypeHandler.Content<?> getContent()
    {
    return this.content;
    }
  
  
  @Override
  public DataTypeAnalyser getDataTypeAnalyser()
    {
    return this.dataTypeAnalyser;
    }
  
  
  @Override
  public boolean isMergeMatchingTypes()
    {
    return this.mergeMatchingTypes;
    }
  
  
  // Checks preconditions through DTRTUtil.assertTrue before anything changes. The stack root must
  // be a RootObject, and a client object needs a non-empty address and a request. Content that can
  // infer types needs a DomainObject and a non-empty analyser result.
  protected void assertExecution( final MultiStatus multiStatus ) throws Exception
    {
    DTRTUtil.assertTrue( this.getCommandStack().getRoot() instanceof RootObject, Messages.invalidRoot );
    
    if( this.getClientObject() != null )
      {
      DTRTUtil.assertTrue( ! DTRTUtil.isEmpty( this.getClientObject().getAddress() ), Messages.emptyAddress );
      DTRTUtil.assertTrue( this.getClientObject().getRequest() != null, Messages.nullRequest );
      
      if( StringUtil.isNotEmpty( this.getRootPath() ) )
        {
        DTRTUtil.assertTrue( this.getClientObject().getAddress().startsWith( this.getRootPath() ), Messages.notMatchingRootPath );
        DTRTUtil.assertTrue( this.getClientObject().getAddress().length() >= this.getRootPath().length(), Messages.invalidRootPath );
        
        if( ! this.getRootPath().equals( this.getClientObject().getAddress() ) )
          {
          final char rootLastChar = this.getRootPath().charAt( this.getRootPath().length() - 1 );
          final char nextAddressChar = this.getClientObject().getAddress().charAt( this.getRootPath().length() );
          
          DTRTUtil.assertTrue( rootLastChar == '/' || nextAddressChar == '/', Messages.invalidRootPath );
          }
        }
      }
    
    if( this.getContent() != null && this.getContent().canInferTypes() )
      {
      DTRTUtil.assertTrue( this.getCommandStack().getDomain() instanceof DomainObject, Messages.invalidDomain );
      DTRTUtil.assertTrue( this.getDataTypeAnalyser() != null, Messages.nullInfereenceResult );
      DTRTUtil.assertTrue( ! this.getDataTypeAnalyser().getTypes().isEmpty(), Messages.emptyInferenceResult );
      }
    
    // A representation output needs both a client object and inferred types; a redirection output
    // needs only the client object.
    if( this.getRequestOutputType() == RequestOutputType.REPRESENTATION )
      {
      DTRTUtil.assertTrue( this.getClientObject() != null, Messages.outputNoClientObject );
      DTRTUtil.assertTrue( this.getContent() != null && this.getContent().canInferTypes(), Messages.outputNoTypeInferencer );
      }
    else if( this.getRequestOutputType() == RequestOutputType.REDIRECTION )
      {
      DTRTUtil.assertTrue( this.getClientObject() != null, Messages.outputNoClientObject );
      }
    }
  
  
  protected void doExecute( final IProgressMonitor monitor ) throws Exception
    {
    final RootObject rootObject = (RootObject)this.getCommandStack().getRoot();    
    // Recording starts before any model change and covers the whole resource set of the root's
    // model.
    final ChangeRecorder changeRecorder = new ChangeRecorder( OEPEUtil.getResourceSet( rootObject.getDecoratedObject() ) );
    
    try
      {
      this._execute( monitor );
      // On success the recorded changes are kept as the description that undo and redo later
      // replay.
      this.changeDescription = changeRecorder.endRecording();
      }
    catch( final Exception e )
      {
      // On failure the partial changes are rolled back by applying the recording, and then the
      // exception is rethrown.
      changeRecorder.endRecording().apply();
      throw e;
      }
    finally
      {
      // The recorder is disposed on both paths so it stops observing the resource set.
      changeRecorder.dispose();
      }
    }
  
  
  // Builds a chain of new Path objects for the part of path after rootPath. The root holds
  // rootPath itself, and each segment from AddressUtil.splitSegments becomes a child of the
  // previous one. Returns the root and the deepest path; with no segments both are the same
  // object. The caller attaches only the root to the model.
  private Path[] toRootAndLeafPaths( final String path, final String rootPath )
    {
    // Slashes are trimmed after the root is cut off, so the remainder starts and ends without a
    // slash before it is split.
    String address = path.substring( rootPath.length() );
    address        = APIUtil.trimSlashes( address );
    
    Path root = APIFactory.eINSTANCE.createPath(); root.setValue( rootPath ); 
    Path leaf = root;

    final String[] addressSegs = AddressUtil.splitSegments( address );
    
    for( int i = 0; i < addressSegs.length; i ++ )
      {
      final Path parent = leaf;
      leaf = APIFactory.eINSTANCE.createPath();
      parent.getPaths().add( leaf );
      leaf.setValue( addressSegs[ i ] );
      }
    
    return new Path[]{ root, leaf };
    }
  
  
  private void _execute( final IProgressMonitor monitor ) throws Exception
    {    
    Path path = null;
    
    // Without a client object no path or request is created, so only types can be imported.
    if( this.getClientObject() != null )
      {
      
      if( this.getAPIObjectMatch() == null )
        {
        final RootObject rootObject = (RootObject)this.getCommandStack().getRoot();
        
        // if we have no API match, then a new root is added and/or new path
        if( this.isCombinePaths() )
          {
          // put everything under a path
          path = APIFactory.eINSTANCE.createPath();
          // The whole client address becomes one path value directly under the model root.
          rootObject.getDecoratedObject().getPaths().add( path );
          path.setValue( this.getClientObject().getAddress() );
          }
        else
          {
          // distribute 
          final String clientAddress = this.getClientObject().getAddress();
          // Without an explicit root path, the scheme and authority of the address serve as the
          // root.
          final String rootPath = StringUtil.isNotEmpty( this.getRootPath() ) ? this.getRootPath() : AddressUtil.getSchemeAuthority( clientAddress );
          final Path[] paths = this.toRootAndLeafPaths( clientAddress, rootPath );
          rootObject.getDecoratedObject().getPaths().add( paths[ 0 ] );
          path = paths[ 1 ];  
          }
        }
      else
        {
        // A perfect match reuses the matched path as it is; otherwise new paths are added under it
        // for the segments the match did not cover.
        if( this.getAPIObjectMatch().isPerfectMatch() )
          {
          path = this.getAPIObjectMatch().getPath();
          }
        else
          {
          final String[] segments = this.getAPIObjectMatch().getClientUnmatchedSegments();
          path = APIFactory.eINSTANCE.createPath();
          this.getAPIObjectMatch().getPath().getPaths().add( path );
          
          // When paths are kept separate, the loop nests one path per unmatched segment and leaves
          // path on the deepest one; when combined, all segments form a single path value.
          if( ! this.isCombinePaths() )
            {
            path.setValue( segments[ 0 ] );
            
            for( int i = 1; i < segments.length; i ++ )
              {
              final Path parent = path;
              path = APIFactory.eINSTANCE.createPath();
              parent.getPaths().add( path );
              path.setValue( segments[ i ] );
              }
            }
          else
            {
            path.setValue( AddressUtil.combineSegments( segments ) );
            }
          }
        }
      
      // A copy is attached, so the client's own request object is not moved into the model. The
      // field keeps the copy for getAffectedObjects and for setting the output below.
      this.request = EcoreUtil.copy( this.getClientObject().getRequest() );
      path.getRequests().add( this.request );
      this.request.setName( this.getRequestName() );
      }

    
    if( this.getContent() != null && this.getContent().canInferTypes() )
      {
      final Collection<? extends Type> typesToAdd;
      
      // With merging, the types that mergeTypes returns are removed from the set, and only the
      // rest are added, still in the analyser's order.
      if( this.isMergeMatchingTypes() )
        {
        final Set<Type> set = new LinkedHashSet( this.getDataTypeAnalyser().getTypes() );
        set.removeAll( this.getContent().mergeTypes( this.getDataTypeAnalyser(), monitor ) );
        typesToAdd = set;
        }
      else
        {
        typesToAdd = this.getDataTypeAnalyser().getTypes();
        }
      
      final DomainObject domainObject = (DomainObject)this.getCommandStack().getDomain();
      domainObject.getDecoratedObject().getTypes().addAll( typesToAdd );
      // Every analyser type is recorded, including merged ones, so getAffectedObjects can look
      // them up.
      this.types = new ArrayList( this.getDataTypeAnalyser().getTypes() );
      }
    
    // assertExecution requires a client object for both output types, so request has been set by
    // this point.
    if( this.getRequestOutputType() == RequestOutputType.REPRESENTATION )
      {
      final RepresentationOutput representationOutput = APIFactory.eINSTANCE.createRepresentationOutput();
      this.request.setOutput( representationOutput );
      final Representation representation = APIFactory.eINSTANCE.createRepresentation();
      representationOutput.getRepresentations().add( representation );
      representation.setType( this.getDataTypeAnalyser().getInstanceType() );
      representation.setMultiple( this.getDataTypeAnalyser().isMultipleInstance() );
      }
    else if( this.getRequestOutputType() == RequestOutputType.REDIRECTION )
      {
      final RedirectionOutput redirectionOutput = APIFactory.eINSTANCE.createRedirectionOutput();
      this.request.setOutput( redirectionOutput );
      }
    }
  
  
  protected void assertUndo( final MultiStatus multiStatus ) throws Exception
    {
    // Undo needs the description recorded by a successful execution.
    DTRTUtil.assertTrue( this.changeDescription != null, Messages.unableToReverChanges  );
    }

  
  protected void doUndo( final IProgressMonitor monitor ) throws Exception
    {
    // applyAndReverse restores the model and turns the description into the opposite change, so
    // the next call reapplies the import. Cached affected objects are dropped because they no
    // longer match the model.
    this.changeDescription.applyAndReverse();
    
    if( this.affectedObjects != null )
      {
      this.affectedObjects.clear();
      this.affectedObjects = null;
      }
    }
  
  
  protected void assertRedo( final MultiStatus multiStatus ) throws Exception
    {
    this.assertUndo( multiStatus );
    }

  
  protected void doRedo( final IProgressMonitor monitor ) throws Exception
    {
    // Redo reuses undo because the last applyAndReverse left the description holding the import
    // again.
    this.doUndo( monitor );
    }

  
  private ClientObject clientObject;
  private String rootPath;
  private ClientUtil.APIObjectMatch apiObjectMatch;
  private String requestName;
  private boolean combinePaths;
  private ContentTypeHandler.Content<?> content;
  private DataTypeAnalyser dataTypeAnalyser;
  private boolean mergeMatchingTypes;
  private RequestOutputType requestOutputType;
    
  // The copied request that the last execution added to the model.
  private Request request;
  // All types the analyser produced in the last execution.
  private List<Type> types;
  private List<IObject> affectedObjects;
  // Changes recorded by doExecute; each undo or redo reverses it in place.
  private ChangeDescription changeDescription;
  }
