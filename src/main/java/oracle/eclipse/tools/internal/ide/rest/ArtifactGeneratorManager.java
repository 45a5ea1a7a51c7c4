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
 * This class creates the list of IArtifactGenerator associated with the 
 * oracle.eclipse.tools.rest.ide.artifactGenerators extension point. 
 */
public final class ArtifactGeneratorManager {
    private ArtifactGeneratorManager() {
        super();
    }

    private static final Logger LOGGER=Logger.getLogger(ArtifactGeneratorManager.class.getName());

    /**
     * The singleton instance of this class. This is the only ArtifactGeneratorManager that
     * should be instantiated.
     */
    public static final ArtifactGeneratorManager INSTANCE=new ArtifactGeneratorManager();
    
    /**
     * The name of the configuration element whose objects should be processed.
     */
    private static final String EXTENSION_POINT_ELEMENT_NAME="artifactGenerator"; //$NON-NLS-1$

    /**
     * The identifier of the extension point.
     */
    private static final String EXTENSION_POINT_ID=RESTIDEBundle.ID+".artifactGenerators"; //$NON-NLS-1$

    /**
     * The list of ArtifactGeneratorHelper objects.
     */
    private List<ArtifactGeneratorHelper> helpers;
    
    /**
     * The listener for changes in the extension point.
     */
    private IRegistryEventListener registryEventListener;
    
    /**
     * Resets all the loaded ArtifactGeneratorHelper objects.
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
     * Returns the list of available IArtifactGenerator objects. The returned list is sorted 
     * using DTRTUtil.COMPARATOR.
     * @return The list of available IArtifactGenerator objects.
     */
    public synchronized List<IRESTServiceContext.IArtifactGenerator> getArtifactGenerators() {
        initialize();
        
        // The list stays null when the extension point does not exist; callers then get an empty
        // list that they may change.
        if (helpers==null || helpers.isEmpty()) {
            return new ArrayList<IRESTServiceContext.IArtifactGenerator>(0);
        }

        List<IRESTServiceContext.IArtifactGenerator> artifactGenerators=new ArrayList<IRESTServiceContext.IArtifactGenerator>(helpers.size());

        for (Iterator<ArtifactGeneratorHelper> i=helpers.iterator(); i.hasNext(); ) {
            ArtifactGeneratorHelper helper=i.next();

            // A helper whose generator cannot be created is removed for good, so a failed class is
            // not tried again on later calls.
            if (helper.getArtifactGenerator()!=null) {
                artifactGenerators.add(helper.getArtifactGenerator());
            } else {
                i.remove();
            }
        }

        // The returned list is a new one, sorted on each call; the helpers keep registration
        // order.
        Collections.sort(artifactGenerators, DTRTUtil.COMPARATOR);
        return artifactGenerators;
    }

    /**
     * Initializes and loads the list of ArtifactGeneratorHelper objects if this method has 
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
                        ArtifactGeneratorManager.this.initialize();
                        ArtifactGeneratorManager.this.load(extension.getConfigurationElements());
                    }
                }

                public void removed(IExtension[] extensions) {
                    // The set stops unload from running more than once for a contributor that owns
                    // several removed extensions.
                    Set<String> contributorNames=new HashSet<String>(extensions.length/2+1);
                    for (IExtension extension : extensions) {
                        IContributor contributor=extension.getContributor();
                        if (contributor!=null && contributor.getName()!=null && contributorNames.add(contributor.getName())) {
                            ArtifactGeneratorManager.this.unload(contributor.getName());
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
                helpers=new ArrayList<ArtifactGeneratorHelper>();
                load(extensionPoint.getConfigurationElements());
            }
        }
    }

    /**
     * Loads the list of ArtifactGeneratorHelper objects. The objects correspond to 
     * the "artifactGenerator" configuration elements associated with the 
     * "oracle.eclipse.tools.rest.ide.artifactGenerators" extension point.
     * 
     * @param configurationElements The configuration elements of the 
     * oracle.eclipse.tools.rest.ide.artifactGenerators extension point.
     */
    private synchronized void load(IConfigurationElement[] configurationElements) {
        // With no extension point there is no list, and elements are skipped rather than put in a
        // new one.
        if (helpers==null) {
            return;
        }

        for (IConfigurationElement configurationElement : configurationElements) {
            // Only artifactGenerator elements that have a class attribute become helpers; other
            // elements are skipped.
            if (EXTENSION_POINT_ELEMENT_NAME.equals(configurationElement.getName())
                    && configurationElement.getAttribute("class")!=null) { //$NON-NLS-1$
                helpers.add(new ArtifactGeneratorHelper(configurationElement));
            }
        }
    }

    /**
     * Unloads all the ArtifactGeneratorHelper objects whose description indicates that 
     * the IArtifactGenerator they describe is from the contributor of the specified 
     * name.
     * 
     * @param contributorName The name of the contributor whose objects should be 
     * unloaded.
     */
    private synchronized void unload(String contributorName) {
        if (helpers==null) {
            return;
        }

        for (Iterator<ArtifactGeneratorHelper> i=helpers.iterator(); i.hasNext(); ) {
            ArtifactGeneratorHelper helper=i.next();

            // Matching is by contributor name, which is set only once the generator has been
            // created; helpers never created are not removed by this.
            if (helper.isFromContributor(contributorName)) {
                i.remove();
            }
        }
    }

    /**
     * This class describes an IArtifactGenerator and associated information 
     * available from the "artifactGenerator" configuration elements associated 
     * with the "oracle.eclipse.tools.rest.ide.artifactGenerators" extension point.
     */
    private static class ArtifactGeneratorHelper {
        /**
         * The "artifactGenerator" configuration element.
         */
        private IConfigurationElement configurationElement;
        
        /**
         * The IArtifactGenerator that this helper describes.
         */
        private IRESTServiceContext.IArtifactGenerator artifactGenerator;
        
        /**
         * The name of the contributor of the IArtifactGenerator that this helper describes.
         */
        private String contributorName;

        /**
         * Creates an ArtifactGeneratorHelper for the specified "artifactGenerator"
         * configuration element of an IArtifactGenerator.
         * @param configurationElement The "artifactGenerator" configuration element of an IArtifactGenerator.
         */
        public ArtifactGeneratorHelper(IConfigurationElement configurationElement) {
            super();
            this.configurationElement=configurationElement;
        }

        /**
         * Returns the IArtifactGenerator that this helper describes.
         * <p>
         * First time this method is called, the IArtifactGenerator is instantiated 
         * (using the "class" attribute) of the "artifactGenerator" configuration element.
         * @return The IArtifactGenerator that this helper describes.
         */
        public IRESTServiceContext.IArtifactGenerator getArtifactGenerator() {
            // The instance is created once and cached; later calls return the cached generator.
            if (artifactGenerator==null && configurationElement!=null && 
                    configurationElement.isValid() && configurationElement.getContributor()!=null) {
                Object obj=null;
                try {
                    obj=configurationElement.createExecutableExtension("class"); //$NON-NLS-1$
                } catch (CoreException e) {
                    // A creation failure is logged and ignored, and the helper then takes the null
                    // path below.
                    RuntimeUtil.logIgnoredException(LOGGER, e);
                }
                if (obj instanceof IRESTServiceContext.IArtifactGenerator) {
                    contributorName=configurationElement.getContributor().getName();
                    artifactGenerator=(IRESTServiceContext.IArtifactGenerator) obj;
                }
            }
            if (artifactGenerator==null) {
                // Dropping the element on failure makes every later call return null at once,
                // without trying to create the class again.
                configurationElement=null;
            }
            
            return artifactGenerator;
        }

        /**
         * Returns whether or not the IArtifactGenerator this helper describes is from the contributor of the specified name.
         * @param name The contributor name.
         * @return True if the IArtifactGenerator this helper describes is from the contributor of the name, false if not.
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
