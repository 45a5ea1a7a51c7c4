package oracle.eclipse.tools.adf.dtrt.util;

import java.util.Objects;

import org.eclipse.core.resources.IFile;

/**
 * A file with the type of the markers that show places in it.
 */
public class FileMaker implements IFileMarker {
	private final IFile file;
	private final String markerType;

	public FileMaker(IFile file, String markerType) {
		this.file = Objects.requireNonNull(file);
		this.markerType = markerType;
	}

	@Override
	public IFile getFile() {
		return file;
	}

	@Override
	public String getMarkerType() {
		return markerType;
	}
}
