package oracle.eclipse.tools.adf.dtrt.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Shares one SWT image per image data key. Images live as long as the display and must not be
 * disposed by callers.
 */
public final class ImageManager {
	/**
	 * The bytes of an image (any format SWT reads) and the key that identifies them.
	 */
	public interface IImageData {
		String getKey();

		byte[] toBytes();
	}

	private static final ImageManager INSTANCE = new ImageManager();

	private final Map<String, Image> images = new HashMap<>();

	private int imageCount;

	private ImageManager() {
	}

	public static ImageManager getInstance() {
		return INSTANCE;
	}

	/**
	 * @return true when no workbench runs, i.e. the images serve no user interface and errors are
	 *         to be reported to the caller instead of the user
	 */
	public boolean isDefault() {
		return !PlatformUI.isWorkbenchRunning();
	}

	/**
	 * @return the shared image (an SWT {@link Image}) of the data, or null when the data or its
	 *         bytes are missing or unreadable
	 */
	public synchronized Object getImage(IImageData data) {
		if (data == null) {
			return null;
		}
		Image image = images.get(data.getKey());
		if (image == null || image.isDisposed()) {
			byte[] bytes = data.toBytes();
			if (bytes == null) {
				return null;
			}
			try {
				image = new Image(Display.getDefault(), new ByteArrayInputStream(bytes));
			} catch (RuntimeException e) {
				return null;
			}
			images.put(data.getKey(), image);
		}
		return image;
	}

	/**
	 * Registers an image under a new key; the manager takes over the image.
	 *
	 * @return the data of the image, whose bytes are the image as PNG
	 */
	public synchronized IImageData getImageData(Image image) {
		String key = ImageManager.class.getName() + '#' + ++imageCount;
		images.put(key, image);
		ImageData imageData = image.getImageData();
		return new IImageData() {
			@Override
			public String getKey() {
				return key;
			}

			@Override
			public byte[] toBytes() {
				ImageLoader loader = new ImageLoader();
				loader.data = new ImageData[] { imageData };
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				loader.save(out, SWT.IMAGE_PNG);
				return out.toByteArray();
			}
		};
	}
}
