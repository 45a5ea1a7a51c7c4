package oracle.eclipse.tools.ide.rest.profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Manages the decoration providers, including loading and unloading them
 * throughout the lifetime of the IDE.
 *
 */
class DelegatingDecorationProviderManager
{
    //
    // Extension-Point Constants
    //
    
    private static final String EXTENSION_POINT_ELEMENT_NAME = "decorationProvider";
    private static final String EXTENSION_POINT_ID = "oracle.eclipse.tools.rest.ide.profileObjectDecorationProviders";
    
    //
    // Nested Types
    //
    
    /**
     * This inner class handles a single decoration provider, lazily initializing
     * the member variables that contain the decoration provider itself, as well
     * the object types to which the decoration provider applies, and the
     * name of the contributor of this decoration provider.
     */
    private static class DecorationProviderHelper
    {
        /**
         * The configuration element for the delegating decoration provider. This
         * is set to null once the decoration provider could not be created.
         */
        private IConfigurationElement configurationElement;
        
        /**
         * The contributor name of the configuration element that created the decoration
         * provider that is managed by this helper. This is relevant during IDE
         * life-cycle events, such as during un-installation of an extension. This
         * value is initialized when {@link #getDecorationProvider()} is invoked.
         */
        private String contributorName;
        
        /**
         * The decoration provider managed by this helper. This variable is only set
         * once the decoration provider has been successfully created, and once
         * that has happened this variable cannot be unset.
         */
        private AbstractProfileObjectDecorationProvider<?> decorationProvider;
        
        /**
         * The object types to which the decoration provider applies. This is a cached
         * copy of the <code>restObject</code> child elements defined by the extension
         * that contributed this decoration provider.
         */
        private List<Class<?>> objectTypes;
        
        public DecorationProviderHelper(IConfigurationElement configurationElement)
        {
            this.configurationElement = configurationElement;
        }
        
        /**
         * Provides the decoration provider, lazily instantiating it from the extension
         * definition as needed.
         */
        public AbstractProfileObjectDecorationProvider<? extends IRESTObject> getDecorationProvider()
        {
            // The provider is created at most once; after a failed attempt the element is cleared
            // below, so creation is never retried and later calls return null.
            if (decorationProvider == null)
            {
                if (configurationElement != null && configurationElement.isValid() &&
                    configurationElement.getContributor() != null)
                {
                    
                    Object provider;
                    try
                    {
                        // Loads the class named by the "class" attribute from the contributing
                        // bundle; a CoreException is treated the same as a result of the wrong
                        // type.
                        provider = configurationElement.createExecutableExtension("class");
                    }
                    catch (CoreException e)
                    {
                        provider = null;
                    }
                    if (provider instanceof AbstractProfileObjectDecorationProvider)
                    {
                        // The contributor name is recorded only on success, so isFromContributor
                        // can match this helper only once its provider exists.
                        contributorName = configurationElement.getContributor().getName();
                        decorationProvider = (AbstractProfileObjectDecorationProvider<?>)provider;
                    }
                }
            }
            
            // Clearing the element marks this helper as permanently failed; appliesTo then also
            // finds no types if it has not resolved them yet.
            if (decorationProvider == null)
            {
                configurationElement = null;
            }
            return decorationProvider;
        }
        
        /**
         * Tests if the decoration provider applies to the given object. The object types
         * declared by the extension are resolved lazily on the first call; this does not
         * create the decoration provider itself.
         */
        public boolean appliesTo(IRESTObject object)
        {
            //
            // Lazily resolve the object types
            //
            if (objectTypes == null)
            {
                // Resolving the types reads only the child elements and never instantiates the
                // provider, so the provider stays uncreated until a type matches.
                if (configurationElement != null && configurationElement.isValid() &&
                    configurationElement.getContributor() != null)
                {
                    IConfigurationElement[] restObjectElements = configurationElement.getChildren("restObject");
                    if (restObjectElements != null && restObjectElements.length > 0)
                    {
                        List<Class<?>> list = new ArrayList<Class<?>>(restObjectElements.length);
                        for (int i = 0; i < restObjectElements.length; i++)
                        {
                            // retrieve a REST object type defined by the extension
                            String typeName = restObjectElements[i].getAttribute("type");
                            // Both the type name and the contributor name are needed, because the
                            // type is loaded through the contributor's bundle.
                            if (!DTRTUtil.isEmpty(typeName) && !DTRTUtil.isEmpty(configurationElement.getContributor().getName()))
                            {
                                try
                                {
                                    // load the type from the bundle of the contributor
                                    Bundle bundle = Platform.getBundle(configurationElement.getContributor().getName());
                                    Class<?> type = bundle.loadClass(typeName);
                                    // Only IRESTObject subtypes are kept, and duplicates declared
                                    // twice in the extension are listed once.
                                    if (type != null && IRESTObject.class.isAssignableFrom(type) && !list.contains(type))
                                    {
                                        list.add(type);
                                    }
                                }
                                catch (Throwable exception)
                                {
                                    // a type that cannot be loaded is skipped
                                }
                            }
                        }
                        // cache if one or more types were able to be loaded
                        if (!list.isEmpty())
                        {
                            objectTypes = list;
                        }
                    }
                }
            }
            
            // Failed to load object types as expected from the extension, so we won't try again
            if (objectTypes == null)
            {
                // An empty list replaces null so this lookup runs once; a helper with no loadable
                // types never applies to anything.
                objectTypes = Collections.emptyList();
            }
            
            // Test if the requested object matches one of the configured types
            for (Class<?> type : objectTypes)
            {
                // isInstance matches subclasses as well, so a provider declared for a supertype
                // applies to every subtype.
                if (type.isInstance(object))
                {
                    return true;
                }
            }
            
            return false;
        }
        
        /**
         * Test if the specified contributor name matches the contributor name of this
         * helper. The contributor name is only resolved once the decoration provider
         * has been created; until then this helper can't determine which contributor
         * caused it to be created.
         * 
         * @return True if the contributor name was resolved before and it matches the
         * specified name; false if resolved but it doesn't match or if it has not
         * yet been resolved.
         */
        public boolean isFromContributor(String contributorID)
        {
            // Returns false while the provider is uncreated, so unload leaves such helpers in the
            // list.
            if (contributorID != null && contributorName != null && contributorName.equals(contributorID))
            {
                return true;
            }
            return false;
        }
    }
    
    //
    // Instance Variables
    //
    
    /**
     * The helpers of the decoration providers that are currently installed.
     */
    private List<DecorationProviderHelper> helpers;
    
    /**
     * The registry listener responsible for handling changes to extensions as installed
     * into the Eclipse IDE.
     */
    private IRegistryEventListener registryEventListener;
    
    /**
     * Cleans up all decoration providers as well as the listener responsible
     * for loading/unloading them.
     */
    public synchronized void reset()
    {
        // Clearing the helpers and the listener makes the next getDecorationProviders call
        // register again and reload every extension.
        helpers = null;
        if (registryEventListener != null)
        {
            Platform.getExtensionRegistry().removeListener(registryEventListener);
            registryEventListener = null;
        }
    }
    
    //
    // DelegatingDecorationProviderManager API
    //
    
    /**
     * Retrieves the decoration providers that apply to the given object.
     * 
     * @param object The object to find decoration providers for.
     * 
     * @return The unmodifiable list of the applicable decoration providers; empty
     * if the object is null or no decoration provider applies.
     */
    public synchronized List<? extends AbstractProfileObjectDecorationProvider<?>> getDecorationProviders(IRESTObject object)
    {
        if (object != null)
        {
            //
            // Initialize our listener first -- this is a no-op if it's already added
            //
            initialize();
            // helpers stays null when the extension point does not exist, since initialize creates
            // the list only if the point is found.
            if (helpers == null || helpers.isEmpty())
            {
                return Collections.emptyList();
            }
            List<AbstractProfileObjectDecorationProvider<?>> list =
                new ArrayList<AbstractProfileObjectDecorationProvider<?>>(helpers.size());
            for (DecorationProviderHelper helper : helpers)
            {
                // Creation is deferred until a helper applies, so providers for unrelated object
                // types are never instantiated.
                if (helper.appliesTo(object))
                {
                	AbstractProfileObjectDecorationProvider<?> decorationProvider = helper.getDecorationProvider();
                    if (decorationProvider != null)
                    {
                        list.add(decorationProvider);
                    }
                }
            }
            return DTRTUtil.toUnmodifiablePrunedList(list);
        }
        return Collections.emptyList();
    }

    //
    // Internal
    //
    
    /**
     * Registers the extension registry listener, if not yet registered, and loads
     * the decoration providers that are currently registered.
     */
    private synchronized void initialize()
    {
        // The null check makes this a no-op after the first call, including the call made from
        // within added().
        if (registryEventListener == null)
        {
            //
            // Add an extension point registry listener. It'll handle loading/unloading
            // decoration providers at the appropriate time.
            //
            registryEventListener = new IRegistryEventListener()
            {
                @Override
                public void added(IExtension[] extensions)
                {
                    for (IExtension extension : extensions)
                    {
                        // Calling initialize here changes nothing once the listener exists; load
                        // does nothing while helpers is null.
                        DelegatingDecorationProviderManager.this.initialize();
                        load(extension.getConfigurationElements());
                    }
                }
                
                @Override
                public void removed(IExtension[] extensions)
                {
                	// Several removed extensions may share a contributor; the set makes each
                	// contributor unload once.
                	Set<String> contributorNames = new HashSet<String>(extensions.length / 2 + 1);
                    for (IExtension extension : extensions)
                    {
                        IContributor contributor = extension.getContributor();
                        if (contributor != null && contributor.getName() != null && contributorNames.add(contributor.getName()))
                        {
                            unload(contributor.getName());
                        }
                    }
                }
                @Override
                public void added(IExtensionPoint[] extensionPoints)
                {
                }
                @Override
                public void removed(IExtensionPoint[] extensionPoints)
                {
                }
            };
            IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
            // The listener is added before the current extensions are read, so an extension added
            // in between is still reported to added().
            extensionRegistry.addListener(registryEventListener, EXTENSION_POINT_ID);
            
            //
            // Load the providers that are currently registered in the IDE
            //
            IExtensionPoint point = extensionRegistry.getExtensionPoint(EXTENSION_POINT_ID);
            if (point != null)
            {
                // A fresh list replaces any previous one, and helpers stays null when the point is
                // absent, which turns load and unload into no-ops.
                helpers = new ArrayList<DecorationProviderHelper>();
                load(point.getConfigurationElements());
            }
        }
    }
    
    /**
     * Adds a helper for every decoration provider element with a <code>class</code>
     * attribute among the specified configuration elements.
     * 
     * @param elements The configuration elements to interpret as decoration providers.
     */
    private synchronized void load(IConfigurationElement[] elements)
    {
        if (helpers != null)
        {
            for (IConfigurationElement element : elements)
            {
                // Elements with another name, or with no "class" attribute, are skipped because no
                // provider could be created from them.
                if (EXTENSION_POINT_ELEMENT_NAME.equals(element.getName()) &&
                    element.getAttribute("class") != null)
                {
                    helpers.add(new DecorationProviderHelper(element));
                }
            }
        }
    }
    
    /**
     * Un-load all decoration providers registered by a given contributor.
     */
    private synchronized void unload(String contributorID)
    {
        if (helpers != null)
        {
            // search our cache for associated decoration providers
            Iterator<DecorationProviderHelper> i = helpers.iterator();
            while (i.hasNext())
            {
                DecorationProviderHelper helper = i.next();
                if (helper.isFromContributor(contributorID))
                {
                    // The iterator's remove is used so that removing helpers while walking the
                    // list does not throw a ConcurrentModificationException.
                    i.remove();
                }
            }
        }
    }
}
