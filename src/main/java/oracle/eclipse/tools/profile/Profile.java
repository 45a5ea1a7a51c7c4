package oracle.eclipse.tools.profile;

import oracle.eclipse.tools.common.Annotation;
import oracle.eclipse.tools.common.NamedObject;

/**
 * A named artifact profile; its source identifies the profile manager, and its contents, details and
 * references hold the manager's settings.
 */
public interface Profile extends NamedObject, Annotation
{
}
