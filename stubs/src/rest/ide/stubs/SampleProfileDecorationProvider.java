// Stands in for a decoration provider another tool of the host contributes (extension point
// profileObjectDecorationProviders): marks the API requests that a profile sends to a base URL.
package rest.ide.stubs;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.eclipse.tools.adf.dtrt.ui.util.DecoratedImageManager;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.ImageManager;
import oracle.eclipse.tools.common.Annotation;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.object.restapi.IRequestObject;
import oracle.eclipse.tools.ide.rest.profile.AbstractProfileObjectDecorationProvider;
import oracle.eclipse.tools.ide.rest.profile.IDEProfileUtil;
import oracle.eclipse.tools.profile.Profile;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * A green dot at the bottom right of a request that has a base URL in one of the service's profiles.
 */
public class SampleProfileDecorationProvider extends AbstractProfileObjectDecorationProvider<IRequestObject> {
	/** A 6x6 green dot, drawn here as a PNG. */
	private static final ImageManager.IImageData OVERLAY = new ImageManager.IImageData() {
		@Override
		public String getKey() {
			return "rest.ide.stubs.endpointOverlay";
		}

		@Override
		public byte[] toBytes() {
			ImageData data = new ImageData(6, 6, 1, new PaletteData(new RGB(255, 255, 255), new RGB(0, 160, 0)));
			data.transparentPixel = 0;
			for (int x = 0; x < 6; x++) {
				for (int y = 0; y < 6; y++) {
					data.setPixel(x, y, (x == 0 || x == 5) && (y == 0 || y == 5) ? 0 : 1);
				}
			}
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { data };
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			loader.save(out, SWT.IMAGE_PNG);
			return out.toByteArray();
		}
	};

	@Override
	public List<? extends DecoratedImageManager.DecorationHandle> computeDecorationHandles(IRESTServiceContext context, IRESTObject object) {
		BaseObject request = context.findBaseObject(object);
		Annotation registry = IDEProfileUtil.getProfilesRegistry(context, false);
		if (request == null || registry == null) {
			return List.of();
		}
		Set<String> profiles = registry.getContents().stream().filter(o -> o instanceof Profile)
				.map(o -> ((Profile) o).getSource()).collect(Collectors.toSet());
		boolean bound = request.getAnnotations().stream().anyMatch(a -> profiles.contains(a.getSource())
				&& !DTRTUtil.isEmpty(a.getDetails().get(SampleProfileManager.BASE_URL.getKey())));
		return bound ? List.of(new DecoratedImageManager.DecorationHandle(OVERLAY, IDecoration.BOTTOM_RIGHT)) : List.of();
	}

	@Override
	public Class<IRequestObject> getProfileObjectType() {
		return IRequestObject.class;
	}
}
