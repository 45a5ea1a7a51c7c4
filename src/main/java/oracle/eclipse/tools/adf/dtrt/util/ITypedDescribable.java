package oracle.eclipse.tools.adf.dtrt.util;

/**
 * A describable that also describes its kind.
 */
public interface ITypedDescribable extends IDescribable {
	IDescriptor getTypeDescriptor();
}
