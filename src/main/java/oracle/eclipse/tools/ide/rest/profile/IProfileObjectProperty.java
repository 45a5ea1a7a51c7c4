package oracle.eclipse.tools.ide.rest.profile;

import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;
import oracle.eclipse.tools.rest.profile.IAnnotationProperty;

/**
 * An object property of a profile object that is backed by an annotation property.
 *
 */
public interface IProfileObjectProperty extends IObjectProperty
{
    //
    // Object Property Information
    //
    
    /**
     * @return The annotation property that backs this object property.
     */
    public <O, V> IAnnotationProperty<O, V> getProfileObjectAnnotationProperty();
}
