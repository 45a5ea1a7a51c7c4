package oracle.eclipse.tools.adf.dtrt.util;

/**
 * Something that can be shown to the user through its descriptor.
 */
public interface IDescribable {
	IDescriptor getDescriptor();
}
