package oracle.eclipse.tools.type;

/**
 * A type without attributes, e.g. a string or a number.
 */
public interface SimpleType extends Type
{
}
