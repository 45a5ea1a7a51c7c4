package oracle.eclipse.tools.internal.ide.rest;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.profile.AbstractIDEProfileManager;
import oracle.eclipse.tools.ide.rest.profile.IProfileManager;
import oracle.eclipse.tools.impl.ide.rest.RESTIDEBundle;
import oracle.eclipse.tools.rest.runtime.util.RuntimeUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.Platform;

/**
 * This class creates the list of AbstractIDEProfileManager with the 
 * oracle.eclipse.tools.rest.ide.profileManagers extension point. 
 */
public final class IDEProfilesExtensionManager {
    private IDEProfilesExtensionManager() {
        super();
    }

    private static final Logger LOGGER=Logger.getLogger(IDEProfilesExtensionManager.class.getName());

    /**
     * The singleton instance of this class. This is the only IDEProfilesExtensionManager that
     * should be instantiated.
     */
    public static final IDEProfilesExtensionManager INSTANCE=new IDEProfilesExtensionManager();
    
    /**
     * The name of the configuration element whose objects should be processed.
     */
    private static final String EXTENSION_POINT_ELEMENT_NAME="profileManager"; //$NON-NLS-1$

    /**
     * The identifier of the extension point.
     */
    private static final String EXTENSION_POINT_ID=RESTIDEBundle.ID+".profileManagers"; //$NON-NLS-1$

    /**
     * The list of ProfileManagerExtensionHelper objects.
     */
    private List<ProfileManagerExtensionHelper> helpers;
    
    /**
     * The listener for changes in the extension point.
     */
    private IRegistryEventListener registryEventListener;
    
    /**
     * Resets all the loaded ProfileManagerExtensionHelpers objects.
     */
    public synchronized void reset() {
        // Clearing the helpers and the listener makes the next call to initialize register again
        // and reload from the registry.
        helpers=null;
        if (registryEventListener!=null) {
            Platform.getExtensionRegistry().removeListener(registryEventListener);
            registryEventListener=null;
        }
    }

    /**
     * Creates the list of IProfileManager objects for the specified context. The returned list 
     * is sorted using DTRTUtil.COMPARATOR.
     * @param context The REST service context.
     * @return The list of created IProfileManager objects.
     */
    public synchronized List<? extends IProfileManager> createProfileManagers(IRESTServiceContext context) {
        initialize();
        
        // A null or disposed context or a missing extension point gives an empty list that the
        // caller may change.
        if (context==null || context.isDisposed() || helpers==null || helpers.isEmpty()) {
            return new ArrayList<AbstractIDEProfileManager>(0);
        }

        List<AbstractIDEProfileManager> profileManagers=new ArrayList<AbstractIDEProfileManager>(helpers.size());

        // Unlike the artifact generators, a new manager is made for every call and every context;
        // helpers that give null are removed for good.
        for (Iterator<ProfileManagerExtensionHelper> i=helpers.iterator(); i.hasNext(); ) {
            ProfileManagerExtensionHelper factory=i.next();
            AbstractIDEProfileManager profileManager = factory.getIDEProfileManager(context);

            if (profileManager!=null) {
                profileManagers.add(profileManager);
            } else {
                // The context is live here, so null means the element could not make a manager; it
                // has been dropped and the helper is removed.
                i.remove();
            }
        }

        // The returned list is a new one, sorted on each call.
        Collections.sort(profileManagers, DTRTUtil.COMPARATOR);
        return profileManagers;
    }

    /**
     * Initializes and loads the list of ProfileManagerExtensionHelper objects if this method has 
     * not yet been called.
     */
    private synchronized void initialize() {
        // The listener doubles as the "already initialized" flag, so registration and the first
        // load happen once until reset.
        if (registryEventListener==null) {
            registryEventListener=new IRegistryEventListener() {
                public void added(IExtension[] extensions) {
                    for (IExtension extension : extensions) {
                        // After a reset, initialize makes a full reload, which already includes
                        // the added extension; load below may then add those elements a second
                        // time.
                        IDEProfilesExtensionManager.this.initialize();
                        IDEProfilesExtensionManager.this.load(extension.getConfigurationElements());
                    }
                }

                public void removed(IExtension[] extensions) {
                    // The set stops unload from running more than once for a contributor that owns
                    // several removed extensions.
                    Set<String> contributorNames=new HashSet<String>(extensions.length/2+1);
                    for (IExtension extension : extensions) {
                        IContributor contributor=extension.getContributor();
                        if (contributor!=null && contributor.getName()!=null && contributorNames.add(contributor.getName())) {
                            IDEProfilesExtensionManager.this.unload(contributor.getName());
                        }
                    }
                }

                public void added(IExtensionPoint[] extensionPoints) {
                    // Do nothing
                }

                public void removed(IExtensionPoint[] extensionPoints) {
                    // Do nothing
                }
            };

            IExtensionRegistry extensionRegistry=Platform.getExtensionRegistry();
            // The listener is added before the current elements are read, so extensions added in
            // between are not lost.
            extensionRegistry.addListener(registryEventListener, EXTENSION_POINT_ID);
            IExtensionPoint extensionPoint=extensionRegistry.getExtensionPoint(EXTENSION_POINT_ID);

            if (extensionPoint!=null) {
                helpers=new ArrayList<ProfileManagerExtensionHelper>();
                load(extensionPoint.getConfigurationElements());
            }
        }
    }

    /**
     * Loads the list of ProfileManagerExtensionHelper objects. The objects correspond to 
     * the "profileManager" configuration elements associated with the 
     * "oracle.eclipse.tools.rest.ide.profileManagers" extension point.
     * 
     * @param configurationElements The configuration elements of the 
     * oracle.eclipse.tools.rest.ide.profileManagers extension point.
     */
    private synchronized void load(IConfigurationElement[] configurationElements) {
        // With no extension point there is no list, and elements are skipped rather than put in a
        // new one.
        if (helpers==null) {
            return;
        }

        for (IConfigurationElement configurationElement : configurationElements) {
            // Only profileManager elements that have a class attribute become helpers; other
            // elements are skipped.
            if (EXTENSION_POINT_ELEMENT_NAME.equals(configurationElement.getName())
                    && configurationElement.getAttribute("class")!=null) { //$NON-NLS-1$
                helpers.add(new ProfileManagerExtensionHelper(configurationElement));
            }
        }
    }

    /**
     * Unloads all the ProfileManagerExtensionHelper objects whose description indicates that 
     * the IProfileManager they describe is from the contributor of the specified 
     * name.
     * 
     * @param contributorName The name of the contributor whose objects should be 
     * unloaded.
     */
    private synchronized void unload(String contributorName) {
        if (helpers==null) {
            return;
        }

        for (Iterator<ProfileManagerExtensionHelper> i=helpers.iterator(); i.hasNext(); ) {
            ProfileManagerExtensionHelper factory=i.next();

            if (factory.isFromContributor(contributorName)) {
                i.remove();
            }
        }
    }

    /**
     * This class describes an IProfileManager and associated information 
     * available from the "profileManager" configuration elements associated 
     * with the "oracle.eclipse.tools.rest.ide.profileManagers" extension point.
     */
    private static class ProfileManagerExtensionHelper {
        /**
         * The "profileManager" configuration element.
         */
        private IConfigurationElement configurationElement;
        
        /**
         * The IProfileManager that this helper describes.
         */
        private AbstractIDEProfileManager profileManager;
        
        /**
         * The name of the contributor of the IProfileManager that this helper describes.
         */
        private String contributorName;

        /**
         * Creates an ProfileManagerExtensionHelper for the specified "profileManager"
         * configuration element of an IProfileManager.
         * @param configurationElement The "profileManager" configuration element of an IProfileManager.
         */
        public ProfileManagerExtensionHelper(IConfigurationElement configurationElement) {
            super();
            this.configurationElement=configurationElement;
        }

        /**
         * Returns the IProfileManager that this helper describes.
         * <p>
         * Each time this method is called, a new IProfileManager is instantiated 
         * (using the "class" attribute), and it is configured based on the other 
         * attributes described by the "profileManager" configuration element.
         * @param context The REST service context of the IProfileManager.
         * @return The IProfileManager that this helper describes.
         */
        public AbstractIDEProfileManager getIDEProfileManager(IRESTServiceContext context) {
            // The class is created anew on each call, and the field keeps only the instance of
            // this call.
            profileManager=null;
            if (configurationElement!=null && configurationElement.isValid() && 
                    configurationElement.getContributor()!=null) {
                Object obj=null;
                try {
                    obj=configurationElement.createExecutableExtension("class"); //$NON-NLS-1$
                } catch (CoreException e) {
                    RuntimeUtil.logIgnoredException(LOGGER, e);
                }
                // For a disposed or null context the new object is dropped and no manager is
                // returned.
                if (obj instanceof AbstractIDEProfileManager && context != null && !context.isDisposed()) {
                    contributorName=configurationElement.getContributor().getName();
                    profileManager=(AbstractIDEProfileManager)obj;
                    profileManager.setContext( context );
                    profileManager.setName(configurationElement.getAttribute("name")); //$NON-NLS-1$
                    profileManager.setDescription(configurationElement.getAttribute("description")); //$NON-NLS-1$
                    
                    String iconName=configurationElement.getAttribute("icon"); //$NON-NLS-1$
                    if (!DTRTUtil.isEmpty(iconName)) {
                        // The icon path is resolved in the contributor's own bundle, found by
                        // contributor name.
                        profileManager.setIconURL(Platform.getBundle(contributorName).getResource(iconName));
                    }

                    String multiInstance=configurationElement.getAttribute("multiInstance");
                    // A missing or empty attribute means true; otherwise only a case-insensitive
                    // "true" counts, so "yes" gives false.
                    boolean multipleInstancesSupported=DTRTUtil.isEmpty(multiInstance) || 
                        Boolean.valueOf(multiInstance).booleanValue();
                    profileManager.setMultiInstance(multipleInstancesSupported);

                    String creatable=configurationElement.getAttribute("creatable");
                    // Same rule: creatable is true when the attribute is missing or empty, and
                    // otherwise only when it reads "true".
                    boolean creatableSupported=DTRTUtil.isEmpty(creatable) || 
                        Boolean.valueOf(creatable).booleanValue();                    
                    profileManager.setCreatable(creatableSupported);                    
                    
                    String source=configurationElement.getAttribute("source"); //$NON-NLS-1$
                    try{
                        // A source that is missing or not a valid URI is printed and skipped; the
                        // manager is still returned without a source.
                        profileManager.setSource(new URI(source));
                    }catch (Exception ignore){
                        ignore.printStackTrace();
                    }
                }
            }

            if (profileManager==null) {
                // The element is dropped when no manager could be made, so the helper is then
                // removed for good.
                configurationElement=null;
            }
            
            return profileManager;
        }

        /**
         * Returns whether or not the IProfileManager this helper describes is from the contributor of the specified name.
         * @param name The contributor name.
         * @return True if the IProfileManager this helper describes is from the contributor of the name, false if not.
         */
        public boolean isFromContributor(String name) {
            // Null on either side never matches.
            if (name==null || contributorName==null || !contributorName.equals(name)) {
                return false;
            }
            
            return true;
        }        
    }

}
