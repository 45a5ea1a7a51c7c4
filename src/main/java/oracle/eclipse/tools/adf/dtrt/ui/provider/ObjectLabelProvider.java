package oracle.eclipse.tools.adf.dtrt.ui.provider;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.util.DecoratedImageManager;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.IObjectValidationStatusProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.graphics.Image;

/**
 * A {@link DescribableLabelProvider} for objects: the image of an object carries its validation severity and
 * the decorations of the {@link IDecorationProvider}s; the tooltip of an invalid object is its status.
 */
public class ObjectLabelProvider extends DescribableLabelProvider {
	private IOEPEContext context;
	private IObjectValidationStatusProvider validationStatusProvider;

	public void setContext(IOEPEContext context) {
		this.context = context;
	}

	public void setValidationStatusProvider(IObjectValidationStatusProvider validationStatusProvider) {
		this.validationStatusProvider = validationStatusProvider;
	}

	private IStatus getStatus(Object element) {
		return validationStatusProvider != null && element instanceof IObject ?
			validationStatusProvider.getValidationStatus((IObject)element) : null;
	}

	@Override
	public Image getImage(Object element) {
		Image image = super.getImage(element);
		if (image != null && element instanceof IObject && context != null) {
			List<DecoratedImageManager.DecorationHandle> handles = new ArrayList<>();
			for (IDecorationProvider provider : DecoratedImageManager.getDecorationProviders()) {
				handles.addAll(provider.computeDebugDecorationHandles(context, (IObject)element));
			}
			image = DecoratedImageManager.getDecoratedImage(image, handles);
		}
		IStatus status = getStatus(element);
		return status != null && !status.isOK() ? decorateImage(image, status.getSeverity()) : image;
	}

	@Override
	public String getToolTipText(Object element) {
		IStatus status = getStatus(element);
		return status != null && !status.isOK() ? DTRTUtil.toMultiLineString(status, 10) : doGetToolTipText(element);
	}

	/**
	 * @return the tooltip of a valid element: its description
	 */
	protected String doGetToolTipText(Object element) {
		return super.getToolTipText(element);
	}

	/**
	 * @return the image with the error, warning or information overlay of the severity
	 */
	protected Image decorateImage(Image image, int severity) {
		return DecoratedImageManager.getSeverityImage(image, severity);
	}
}
