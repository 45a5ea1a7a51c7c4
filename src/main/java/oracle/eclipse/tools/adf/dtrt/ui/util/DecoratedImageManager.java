/*
 * Builds and caches overlay images for a base image. getDecoratedImage puts each handle's image in
 * its quadrant, and getSeverityImage puts the error, warning or information field decoration
 * bottom left. Both pass a string key and an overlay array indexed by IDecoration position to the
 * synchronized getImage, which reuses the cached image for that key. Keys start with the identity
 * hash of the base image, so one base with the same decorations maps to one shared image.
 * Decoration providers are read from the extension registry on the first request and kept for
 * later calls.
 */
package oracle.eclipse.tools.adf.dtrt.ui.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.ui.provider.IDecorationProvider;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.ImageManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

/**
 * Shares the decorated variants of images: overlays of {@link DecorationHandle}s and of validation severities.
 */
public final class DecoratedImageManager {
	/**
	 * An overlay image and its quadrant ({@link IDecoration#TOP_LEFT}, {@link IDecoration#BOTTOM_RIGHT}, ...).
	 */
	public static class DecorationHandle {
		private final ImageManager.IImageData imageData;
		/**
		 * It indexes the six-slot overlay array and goes into the cache key, so it must lie
		 * between 0 and 5.
		 */
		private final int quadrant;

		public DecorationHandle(ImageManager.IImageData imageData, int quadrant) {
			this.imageData = imageData;
			this.quadrant = quadrant;
		}

		public ImageManager.IImageData getImageData() {
			return imageData;
		}

		public int getQuadrant() {
			return quadrant;
		}
	}

	/**
	 * Decorated images by key; only the synchronized getImage reads or writes it.
	 */
	private static final Map<String, Image> IMAGES = new HashMap<>();
	/**
	 * Null until the first getDecorationProviders call fills it under that method's class lock.
	 */
	private static List<IDecorationProvider> decorationProviders;

	private DecoratedImageManager() {
	}

	/**
	 * @return the providers contributed to <code>oracle.eclipse.tools.rest.ide.decorationProviders</code>
	 */
	public static synchronized List<IDecorationProvider> getDecorationProviders() {
		if (decorationProviders == null) {
			decorationProviders = new ArrayList<>();
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(DTRTUtil.PLUGIN_ID,
				"decorationProviders")) { //$NON-NLS-1$
				try {
					// A contribution whose class cannot be created is logged and skipped, so the
					// list holds only the providers that loaded.
					decorationProviders.add((IDecorationProvider)element.createExecutableExtension("class")); //$NON-NLS-1$
				} catch (CoreException e) {
					Platform.getLog(DecoratedImageManager.class).log(e.getStatus());
				}
			}
		}
		return decorationProviders;
	}

	public static Image getDecoratedImage(Image image, List<? extends DecorationHandle> handles) {
		// A null image comes back as null, and with no handles there is nothing to overlay, so the
		// base image itself is returned rather than a cached copy.
		if (image == null || handles.isEmpty()) {
			return image;
		}
		ImageDescriptor[] overlays = new ImageDescriptor[6];
		StringBuilder key = new StringBuilder().append(System.identityHashCode(image));
		for (DecorationHandle handle : handles) {
			// If two handles share a quadrant, the later one wins in the array, though both still
			// go into the key.
			overlays[handle.getQuadrant()] = DTRTUIUtil.getImageDescriptor(handle.getImageData());
			// For example, base hash 1234 and one handle in quadrant 3 whose image key is err give
			// the key 1234|3err.
			key.append('|').append(handle.getQuadrant()).append(handle.getImageData().getKey());
		}
		return getImage(key.toString(), image, overlays);
	}

	/**
	 * @return the image with the field decoration of the severity in its bottom left corner
	 */
	public static Image getSeverityImage(Image image, int severity) {
		// Any severity other than ERROR or WARNING, OK included, maps to the information
		// decoration.
		String decoration = severity == IStatus.ERROR ? FieldDecorationRegistry.DEC_ERROR :
			severity == IStatus.WARNING ? FieldDecorationRegistry.DEC_WARNING : FieldDecorationRegistry.DEC_INFORMATION;
		Image decorationImage = FieldDecorationRegistry.getDefault().getFieldDecoration(decoration).getImage();
		if (image == null) {
			// Without a base image the registry's own decoration image is returned, not a cached
			// overlay.
			return decorationImage;
		}
		ImageDescriptor[] overlays = new ImageDescriptor[6];
		overlays[IDecoration.BOTTOM_LEFT] = ImageDescriptor.createFromImage(decorationImage);
		return getImage(System.identityHashCode(image) + decoration, image, overlays);
	}

	private static synchronized Image getImage(String key, Image image, ImageDescriptor[] overlays) {
		Image decorated = IMAGES.get(key);
		// A disposed cached image is rebuilt and replaces its entry, so a caller that disposed an
		// earlier result still gets a live image.
		if (decorated == null || decorated.isDisposed()) {
			decorated = new DecorationOverlayIcon(image, overlays).createImage();
			IMAGES.put(key, decorated);
		}
		return decorated;
	}
}
