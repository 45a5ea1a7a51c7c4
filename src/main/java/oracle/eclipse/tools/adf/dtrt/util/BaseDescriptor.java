package oracle.eclipse.tools.adf.dtrt.util;

/**
 * A descriptor whose subclasses give at least the label; description and image are null by default.
 */
public abstract class BaseDescriptor implements IDescriptor {
	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public ImageManager.IImageData getImageData() {
		return null;
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
