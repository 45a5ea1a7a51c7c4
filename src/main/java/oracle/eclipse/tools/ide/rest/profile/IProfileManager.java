package oracle.eclipse.tools.ide.rest.profile;

import java.util.List;

import oracle.eclipse.tools.adf.dtrt.ui.context.IUIObjectEditor;
import oracle.eclipse.tools.adf.dtrt.util.IDisposable;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.adf.dtrt.util.ImageManager;
import oracle.eclipse.tools.rest.profile.IRESTProfile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A profile manager is the most abstract layer for managing a resource's
 * profiles. Each manager "belongs" to a specific context, and plays roles
 * such as creation, deletion, etc. of profiles. In an IDE context,
 * a manager is responsible for providing the proper editors and validation
 * routines appropriate for working with profiles.
 *
 */
public interface IProfileManager extends ITypedDescribable, IDisposable
{
    /**
     * @return The name of this manager.
     */
    public String getName();

    /**
     * @return The description of this manager.
     */
    public String getDescription();
    
    /**
     * @return The image data for this manager. The value returned from this method
     * may be null if a suitable image could not be created.
     */
    public ImageManager.IImageData getImageData();

    /**
     * @return True if the manager is found to be valid and will not result in
     * strange behavior when operated on with the methods exposed by this API;
     * false if this claim cannot be guaranteed.
     */
    public boolean isValid();

    /**
     * Returns the list of profiles managed by this profile manager. Note
     * that this list is a snapshot; the implementation must think carefully about
     * how to listen to changes to this list, and this API doesn't provide such affordances
     * at this time.
     */
    public List<? extends IRESTProfile> getProfiles();
    
    /**
     * Get the types that can be created by this manager, according to the specified node.
     * If the returned list is null or empty, this indicates that a new object cannot be
     * created as a child of the specified node.
     * <p>
     * The type descriptors that are provided by this call contextually <em>belong</em>
     * to this manager, and the manager can associate whatever private data wants
     * with the returned type descriptors. Via this API, the implementation may then
     * resolve those type descriptors back to their managed types.
     * 
     * @return The descriptors of the requested object types, or null if the requested
     * node does not support children objects.
     */
    public List<? extends ITypedDescribable> getCreateableTypes(IProfileNode node);
    
    /**
     * Get the editor that provides the core display and editing experience for
     * the specified object. Normally, this value should not be null; however,
     * depending on the implementation or of the given node, it's possible
     * for the implementation to be unable to provide an editor to the caller.
     * 
     * @return The editor for working with the requested object, or null if the
     * editor could not be resolved.
     */
    public IUIObjectEditor getProfileObjectEditor(IProfileNode object);
    
    /**
     * @return True if this manager is enabled for creating a new profile; false otherwise.
     */
    public boolean canCreateProfile();
    
    /**
     * This method creates and returns a new profile with the given name.
     * <p>
     * The return value of this method is typically null if this implementation does not
     * support profile node creation, for whatever reason.
     */
    public IProfileNode createProfile(String profileName);
    
    /**
     * Deletes the specified profile from the resource that it was created for originally.
     * <p>
     * Removes the specified profile from the context that it is referencing, and update
     * the <em>backing context</em> accordingly (generally, this means removing the annotations
     * that define the specified profile from the backing model). Returning false is
     * preferred over throwing exceptions from this method.
     * 
     * @param object The object to operate on.
     * 
     * @return True if the node was deleted, false if not.
     */
    public boolean deleteProfile(IRESTProfileNode object);

    /**
     * Test if generation can be performed for the given profile object.
     * 
     * @param profile The profile to generate for.
     * 
     * @return True if generation can be performed for the given object, false if not.
     */
    public boolean canGenerate(IProfileNode profile);

    /**
     * Performs generation for the given profile object.
     * 
     * @param profile The profile to generate for.
     * @param monitor The progress monitor.
     * @return A status describing the result of the generation.
     */
    public IStatus generate(IProfileNode profile, IProgressMonitor monitor);
    
    /**
     * Validate the given profile.
     * 
     * @param profile The profile to validate.
     * @param monitor The progress monitor.
     * 
     * @return A status with an appropriate status code and message.
     */
    public IStatus validate(IProfileNode profile, IProgressMonitor monitor);
}
