/*
 * Supplies the text, image and tooltip for viewer elements: the text and image come from the
 * shared DTRTUtil and DTRTUIUtil helpers, and the tooltip is the describable's description.
 */
package oracle.eclipse.tools.adf.dtrt.ui.provider;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.IDescribable;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label, image and tooltip (the description) of {@link IDescribable} elements; other elements show their text.
 */
public class DescribableLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {
		return DTRTUtil.getLabel(element);
	}

	@Override
	public Image getImage(Object element) {
		return DTRTUIUtil.getImage(element);
	}

	@Override
	public String getToolTipText(Object element) {
		// Gives no tooltip for anything other than an IDescribable with a descriptor.
		return element instanceof IDescribable && ((IDescribable)element).getDescriptor() != null ?
			((IDescribable)element).getDescriptor().getDescription() : null;
	}
}
