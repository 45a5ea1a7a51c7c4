package oracle.eclipse.tools.ide.rest.profile;

/**
 * A profile node that represents a REST profile.
 *
 */
public interface IRESTProfileNode extends IProfileNode
{
}
