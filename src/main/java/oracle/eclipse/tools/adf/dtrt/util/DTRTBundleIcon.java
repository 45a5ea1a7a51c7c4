package oracle.eclipse.tools.adf.dtrt.util;

import java.io.IOException;
import java.net.URL;

import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;

/**
 * The framework's icons, shipped in this bundle under <code>icons/dtrt/</code>.
 */
public enum DTRTBundleIcon implements ImageManager.IImageData {
	ATTRIBUTE("attribute.png"), //$NON-NLS-1$
	REST_SERVICE("restservice.png"), //$NON-NLS-1$
	RESTAPI("restapi.png"), //$NON-NLS-1$
	TYPES("types.png"), //$NON-NLS-1$
	REST_CLIENT("restclient.png"), //$NON-NLS-1$
	CONNECTIONS("connections.png"), //$NON-NLS-1$
	ACTION_EDIT("edit.png"), //$NON-NLS-1$
	ACTION_IMPORT("import.png"), //$NON-NLS-1$
	ACTION_MAXIMIZE("maximize.png"), //$NON-NLS-1$
	ACTION_RESTORE("restore.png"), //$NON-NLS-1$
	ACTION_NAV_GO("navgo.png"), //$NON-NLS-1$
	ACTION_TOOGLE_BINARY_STRING("binarystring.png"); //$NON-NLS-1$

	private final String path;

	DTRTBundleIcon(String fileName) {
		this.path = "icons/dtrt/" + fileName; //$NON-NLS-1$
	}

	@Override
	public String getKey() {
		return "oracle.eclipse.tools.rest.ide/" + path; //$NON-NLS-1$
	}

	@Override
	public byte[] toBytes() {
		URL url = RESTBundleIcon.getResourceURL(path);
		try {
			return url == null ? null : DTRTUtil.read(url);
		} catch (IOException e) {
			return null;
		}
	}
}
