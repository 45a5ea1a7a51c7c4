package oracle.eclipse.tools.adf.dtrt.util;

/**
 * The label, description (shown as tooltip) and image of a describable.
 */
public interface IDescriptor {
	String getLabel();

	String getDescription();

	ImageManager.IImageData getImageData();
}
