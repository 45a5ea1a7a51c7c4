package oracle.eclipse.tools.ide.rest.object.type;

/**
 * Domain object interface.
 *
 */
public interface IDomainObject {}
