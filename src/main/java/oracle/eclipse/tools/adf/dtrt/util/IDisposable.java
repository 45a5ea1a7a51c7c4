package oracle.eclipse.tools.adf.dtrt.util;

/**
 * Something that holds resources until it is disposed.
 */
public interface IDisposable {
	void dispose();
}
