/*
 * Shows a single input value as an image hyperlink, with action buttons after it in the same row.
 * The link's text, image, href and tooltip are all taken from the value on each refresh.
 * createControl must run before setInput, setSelection, renderAsText or refresh, since these use
 * hyperlink and control. Setting the input or a selection refreshes the link and then calls
 * updateActions, so the enablement handler sees the new value.
 */
package oracle.eclipse.tools.adf.dtrt.ui.viewer;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.IDescribable;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * Shows one value as a hyperlink (whose href is the value) followed by action buttons, e.g. Browse.
 */
public class DescribableViewer2 extends DTRTViewer {
	private Composite control;
	private ImageHyperlink hyperlink;
	private Object input;
	private boolean asText;

	public Control createControl(FormToolkit toolkit, Composite parent, IViewerAction[] actions, IHyperlinkListener listener) {
		control = toolkit.createComposite(parent);
		// One grid column for the hyperlink plus one per entry in actions; for example, two
		// actions give three columns.
		GridLayoutFactory.fillDefaults().numColumns(actions.length + 1).applyTo(control);
		hyperlink = toolkit.createImageHyperlink(control, SWT.NONE);
		DTRTUIUtil.applyGrabHorizontallyGridData(hyperlink);
		hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// While the value is rendered as text, activations are dropped so the link behaves
				// like a label; the listener may be null.
				if (!asText && listener != null) {
					listener.linkActivated(e);
				}
			}
		});
		createActionControls(toolkit, control, actions);
		return control;
	}

	/**
	 * @param asText true to show the value as plain text instead of a link
	 */
	public void renderAsText(boolean asText) {
		this.asText = asText;
		// Only the underline changes here; asText also decides in the link listener whether
		// activations get through.
		hyperlink.setUnderlined(!asText);
	}

	@Override
	public Control getControl() {
		return control;
	}

	@Override
	public Object getInput() {
		return input;
	}

	@Override
	public void setInput(Object input) {
		this.input = input;
		refresh();
	}

	@Override
	public void refresh() {
		hyperlink.setText(DTRTUtil.getLabel(input));
		hyperlink.setImage(DTRTUIUtil.getImage(input));
		// The href carries the value itself, so a link listener can read it back from the
		// HyperlinkEvent.
		hyperlink.setHref(input);
		// Only an IDescribable gets a tooltip; any other value clears it with null.
		hyperlink.setToolTipText(input instanceof IDescribable ? ((IDescribable)input).getDescriptor().getDescription() : null);
		// The new text or image can change the hyperlink's size, so the composite is laid out
		// again.
		control.layout(true);
		updateActions();
	}

	@Override
	public ISelection getSelection() {
		// A null input gives the empty selection rather than a selection holding null.
		return input != null ? new StructuredSelection(input) : StructuredSelection.EMPTY;
	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		// Only the first element of the selection is kept, and reveal is ignored.
		setInput(DTRTUIUtil.getFirstElement(selection));
	}
}
