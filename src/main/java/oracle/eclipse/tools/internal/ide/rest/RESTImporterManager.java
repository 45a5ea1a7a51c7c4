/*
 * Keeps one shared registry of REST importers contributed through an Eclipse extension point and
 * returns the importers that support a requested set of import types. The first call to
 * getRESTImporters runs initialize. That registers a registry listener and wraps each matching
 * configuration element in a helper, which creates its importer and reads its import types only
 * when first asked. The listener adds helpers for newly added extensions and drops those of
 * removed contributors. reset discards both the list and the listener, so the next query rebuilds
 * them. Every method that touches the shared list is synchronized on the single instance.
 */
package oracle.eclipse.tools.internal.ide.rest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.rest.runtime.util.RuntimeUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.Platform;

public final class RESTImporterManager 
  {
  private RESTImporterManager()
    {
    }
  
  
  private static final Logger LOGGER = Logger.getLogger( RESTImporterManager.class.getName() );
  /**
   * The only instance; the constructor is private, so all importer state lives here.
   */
  public static final RESTImporterManager INSTANCE = new RESTImporterManager();
  /**
   * load turns only configuration elements with this name into helpers.
   */
  private static final String EXTENSION_POINT_ELEMENT_NAME = "restImporter";
  private static final String EXTENSION_POINT_ID = "oracle.eclipse.tools.rest.ide.restImporters";
  

  /**
   * Wraps one contributed configuration element and waits until the importer is first requested
   * before creating it, then caches it together with its contributor name and import types.
   */
  private static class RESTImporterHelper
    {
    public RESTImporterHelper( final IConfigurationElement configurationElement )
      {
      this.configurationElement = configurationElement;
      this.importTypeValues = new HashSet<String>();
      }
    

    public IRESTServiceContext.IRESTImporter getRESTImporter()
      {
      // Creation is tried only while no importer is cached and the element is still valid and has
      // a contributor; a CoreException is logged and leaves object null.
      if( this.restImporter == null )
        {
        if( this.configurationElement != null 
            && this.configurationElement.isValid()
            && this.configurationElement.getContributor() != null )
          {
          Object object = null;
          
          try
            {
            object = this.configurationElement.createExecutableExtension( "class" );
            }
          catch( CoreException e )
            {
            RuntimeUtil.logIgnoredException( LOGGER, e );
            }
          
          // The contributor name and import types are recorded only once a real IRESTImporter has
          // been built; any other object is discarded.
          if( object instanceof IRESTServiceContext.IRESTImporter )
            {
            this.contributorName = this.configurationElement.getContributor().getName();
            this.restImporter = (IRESTServiceContext.IRESTImporter)object;                
            final IConfigurationElement[] importTypes = this.configurationElement.getChildren( "importType" );
            
            if( importTypes == null )
              {
              return null;
              }
            
            // Each importType child adds its value attribute; duplicate values collapse in the
            // set.
            for( final IConfigurationElement importTypeConfigElement : importTypes )
              {
              final String value = importTypeConfigElement.getAttribute( "value" );
              this.importTypeValues.add( value );
              }
            }
          }
        }
      
      // After a failed creation the element is forgotten, so every later call skips straight to
      // returning null instead of retrying.
      if( this.restImporter == null )
        {          
        this.configurationElement = null;
        }
      
      return this.restImporter;
      }


    public Set<String> getImportTypeValues()
      {
      return this.importTypeValues;
      }


    /**
     * Matches by exact name. contributorName is set only after the importer was created, so before
     * that, or for a null name, this returns false.
     */
    public boolean isFromContributor( final String name )
      {
      if( name != null && this.contributorName != null )
        {
        if( this.contributorName.equals( name ) )
          {
          return true;
          }
        }
      
      return false;
      }
    
    
    private IConfigurationElement configurationElement;
    private IRESTServiceContext.IRESTImporter restImporter;
    private String contributorName;
    private Set<String> importTypeValues;
    }
  
  
  /**
   * Drops the loaded helpers and unregisters the listener, so the next getRESTImporters call runs
   * initialize again from scratch.
   */
  public synchronized void reset()
    {
    this.helpers = null;
    
    if( this.registryEventListener != null )
      {
      Platform.getExtensionRegistry().removeListener( this.registryEventListener );
      this.registryEventListener = null;
      }
    }
  
  
  /**
   * Returns a (possibly empty) List of IRESTImporter instances that
   * support the specified importTypes
   *
   * @param importTypes
   */
  public synchronized List<IRESTServiceContext.IRESTImporter> getRESTImporters( final Set<String> importTypes )
    {
    // as this is the first time we are actually trying to access the contributed restImporters, make sure
    // you call this method first so that we can initialize
    this.initialize();
    
    // helpers stays null when the extension point was not found during initialize.
    if( this.helpers == null || this.helpers.isEmpty() )
      {
      return new ArrayList<IRESTServiceContext.IRESTImporter>( 0 );
      }
    
    final List<IRESTServiceContext.IRESTImporter> restImporters = new ArrayList<IRESTServiceContext.IRESTImporter>( this.helpers.size() );
    
    for( final Iterator<RESTImporterHelper> i = this.helpers.iterator();i.hasNext(); )
      {
      final RESTImporterHelper helper = i.next();
      
      // An importer qualifies when its declared values include every requested type, so an empty
      // request set matches every importer that can be created. For example, declared {json, xml}
      // matches a request of {json} but not one of {json, yaml}.
      if( helper.getRESTImporter() != null && helper.getImportTypeValues().containsAll( importTypes ) )
        {
        restImporters.add( helper.getRESTImporter() );
        }
      }
    
    // Results are ordered by the shared DTRTUtil comparator rather than by registration order.
    Collections.sort( restImporters, DTRTUtil.COMPARATOR );
    return restImporters;
    }
  
  
  /**
   * The body runs only while no listener is registered, so repeated calls do nothing. The listener
   * is registered before the existing elements are read.
   */
  private synchronized void initialize()
    {
    if( this.registryEventListener == null )
      {
      this.registryEventListener = new IRegistryEventListener()
        {
        public void added( final IExtension[] extensions )
          {
          for( final IExtension extension : extensions )
            {
            // Calling initialize first makes sure the listener and helper list exist before load
            // adds to them.
            RESTImporterManager.this.initialize();
            RESTImporterManager.this.load( extension.getConfigurationElements() );
            }
          }
        
        
        public void added( final IExtensionPoint[] extensionPoints )
          {
          }
        

        public void removed( final IExtension[] extensions )
          {
          // The set's initial size is only an estimate; the set exists so each contributor is
          // unloaded once, even when several removed extensions share it.
          final Set<String> contributorNames = new HashSet<String>( extensions.length / 2 + 1 );
          
          for( final IExtension extension : extensions )
            {
            final IContributor contributor = extension.getContributor();
            
            if( contributor != null && contributor.getName() != null )
              {
              if( contributorNames.add( contributor.getName() ) )
                {
                RESTImporterManager.this.unload( contributor.getName() );
                }
              }
            }
          }
        

        public void removed( final IExtensionPoint[] extensionPoints )
          {
          }
        };
      
      final IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
      extensionRegistry.addListener( this.registryEventListener, EXTENSION_POINT_ID );
      final IExtensionPoint point = extensionRegistry.getExtensionPoint( EXTENSION_POINT_ID );
      
      // If the extension point is absent, helpers stays null, so load ignores later additions and
      // queries return empty lists until reset.
      if( point != null )
        {
        this.helpers = new ArrayList<RESTImporterHelper>(); 
        this.load( point.getConfigurationElements() );
        }
      }
    }
  
  
  /**
   * Adds a helper for every restImporter element that names a class; nothing is added while
   * helpers is null.
   */
  private synchronized void load( final IConfigurationElement[] configurationElements )
    {
    if( this.helpers == null )
      {
      return;
      }

    for( final IConfigurationElement configurationElement : configurationElements )
      {
      if( EXTENSION_POINT_ELEMENT_NAME.equals(configurationElement.getName()) )
        {
        if( configurationElement.getAttribute( "class" ) != null )
          {
          this.helpers.add( new RESTImporterHelper( configurationElement ) );          
          }
        }
      }
    }
  
  
  /**
   * Removes every helper whose importer came from the named contributor, going through the
   * iterator so the list can shrink during the loop.
   */
  private synchronized void unload( final String contributorName )
    {
    if( this.helpers == null )
      return;
    
    for( final Iterator<RESTImporterHelper> i = this.helpers.iterator(); i.hasNext(); )
      {
      final RESTImporterHelper helper = i.next();
      
      if( helper.isFromContributor( contributorName ) )
        {
        i.remove();
        }
      }
    }


  private List<RESTImporterHelper> helpers;
  private IRegistryEventListener registryEventListener;
  }
