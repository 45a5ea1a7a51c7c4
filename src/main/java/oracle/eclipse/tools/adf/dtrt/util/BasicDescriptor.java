package oracle.eclipse.tools.adf.dtrt.util;

/**
 * A descriptor with fixed label, description and image; the last two may be null.
 */
public class BasicDescriptor extends BaseDescriptor {
	private final String label;
	private final String description;
	private final ImageManager.IImageData imageData;

	public BasicDescriptor(String label, String description, ImageManager.IImageData imageData) {
		this.label = label;
		this.description = description;
		this.imageData = imageData;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public ImageManager.IImageData getImageData() {
		return imageData;
	}
}
