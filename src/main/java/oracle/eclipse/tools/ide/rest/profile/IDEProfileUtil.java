package oracle.eclipse.tools.ide.rest.profile;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.DTRTObjectUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.common.Annotation;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.common.CommonFactory;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.internal.ide.rest.IDEProfilesExtensionManager;

/**
 * API methods for working with profiles from within an IDE.
 *
 */
public final class IDEProfileUtil
{
    /**
     * Create all of the profile managers that are currently available on the platform,
     * as specified by the dynamic extensions defined by the IDE platform. This list
     * may be further filtered by the {@link IProfileManager#isValid()} method. Note
     * that invoking this method <em>may cause profile managers to be instantiated</em>.
     * 
     * @param context The context with which to create the profile managers.
     */
    public static List<? extends IProfileManager> createProfileManagers(IRESTServiceContext context)
    {
        return IDEProfilesExtensionManager.INSTANCE.createProfileManagers(context);
    }
    
    /**
     * Returns a list of the profiles that can be created based on the specified context.
     * The {@link IDescriptor} instances that are returned by this method must be interpreted
     * based on the given context, since they may have private, context-based data embedded
     * that is used by the profile manager that produced the profile descriptor.
     * <p>
     * The <code>contextFilter</code> argument allows you to filter the list of profile descriptors that
     * will be returned from this method. If the filter is specified and resolves to present,
     * then a descriptor must pass the context filter to be included in the results of this
     * method. If the filter is null or the optional is empty, no context filtering occurs
     * and every profile type that can be created based on the given context is returned.
     */
    public static List<? extends ITypedDescribable> getCreatableProfiles(final IRESTServiceContext context, final Optional<Predicate<ITypedDescribable>> contextFilter)
    {
        // A new descriptor is created on each call and shared by every entry that call returns.
        BasicDescriptor profileTypeDescriptor = new BasicDescriptor(Messages.profileDescriptorLabel, Messages.profileDescriptorDescription, null);
        // Both a null Optional and an empty one mean "no filtering"; every descriptor then passes.
        Predicate<ITypedDescribable> filter = contextFilter != null && contextFilter.isPresent() ? contextFilter.get() : t -> true;
        return createProfileManagers(context).stream()
                  .filter(m -> m.isValid())
                  .map(manager -> manager.getTypeDescriptor())
                  .map(typeDescriptor -> new ITypedDescribable()
                  {
                    @Override
                    public IDescriptor getDescriptor() { return typeDescriptor; }
                    @Override
                    public IDescriptor getTypeDescriptor() { return profileTypeDescriptor; }
                  })
                  .filter(filter)
                  .collect(Collectors.toList());
    }
    
    /**
     * Test if the annotation for defining profiles and their nodes
     * exists on the root of the context.
     * 
     * @param context The context to retrieve the root node from.
     * 
     * @return True only if the annotation was found; false if not.
     */
    public static boolean hasProfilesRegistry(IRESTServiceContext context)
    {
        // Passing false means this check never creates the annotation.
        if (getProfilesRegistry(context, false) != null)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Retrieves the profile registry (an annotation placed at the root of the specified
     * context with the profile namespace URI as its source).
     * 
     * @param context The context to retrieve the root node from.
     * If the context or its root is disposed, null is returned.
     * 
     * @param create If true, a new annotation with the profile namespace URI as its
     * source is created if the annotation could not be found.
     * 
     * @return The requested root annotation, or null if it could not
     * be found and the <code>create</code> flag was set to false.
     */
    public static Annotation getProfilesRegistry(IRESTServiceContext context, boolean create)
    {
        Annotation annotation = null;
        if (DTRTUtil.isNotDisposed(context) && DTRTObjectUtil.isNotDisposed(context.getRoot()))
        {
            BaseObject baseObject = context.findBaseObject(context.getRoot());
            if (baseObject != null)
            {
                // The registry is the root object's annotation whose source is this namespace URI;
                // the same URI is used when one is created below.
                annotation = baseObject.getAnnotation("http://xmlns.oracle.com/oepe/rest/profile/1.0");
                if (annotation == null && create)
                {
                    // The new annotation is returned but not attached to the base object here, so
                    // hasProfilesRegistry stays false until the caller adds it.
                    annotation = CommonFactory.eINSTANCE.createAnnotation();
                    annotation.setSource("http://xmlns.oracle.com/oepe/rest/profile/1.0");
                }
            }
        }
        return annotation;
    }
}
