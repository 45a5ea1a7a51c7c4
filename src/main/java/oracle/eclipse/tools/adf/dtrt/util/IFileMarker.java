package oracle.eclipse.tools.adf.dtrt.util;

import org.eclipse.core.resources.IFile;

/**
 * A place in a file, given by a marker type.
 */
public interface IFileMarker {
	IFile getFile();

	String getMarkerType();
}
