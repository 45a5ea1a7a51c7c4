package oracle.eclipse.tools.adf.dtrt.vcommon.object.ui;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DescribableViewer2;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.ObjectSimplePropertyBindingHelper;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Rows of object editors for special properties.
 */
public final class ObjectPropertyUIUtil {
	private ObjectPropertyUIUtil() {
	}

	/**
	 * The property of a viewer created by this class.
	 */
	public static class ViewerData {
		private static final String KEY = ViewerData.class.getName();
		private final IObjectProperty objectProperty;

		ViewerData(IObjectProperty objectProperty) {
			this.objectProperty = objectProperty;
		}

		public static ViewerData getViewerData(DTRTViewer viewer) {
			return (ViewerData)viewer.getData(KEY);
		}

		public IObjectProperty getObjectProperty() {
			return objectProperty;
		}
	}

	/**
	 * Runs the actions of a property viewer; subclasses perform them in
	 * {@link #doExecuteAction(DTRTViewer, DTRTViewer.IViewerAction)}.
	 */
	public static class BasicViewerActionExecutor implements DTRTViewer.IViewerActionExecutor {
		@Override
		public boolean executeAction(DTRTViewer viewer, DTRTViewer.IViewerAction action) throws Exception {
			return doExecuteAction(viewer, action);
		}

		/**
		 * @return true if the action was performed; none is by default
		 */
		protected boolean doExecuteAction(DTRTViewer viewer, DTRTViewer.IViewerAction action) throws Exception {
			return false;
		}

		protected ViewerData getViewerData(DTRTViewer viewer) {
			return ViewerData.getViewerData(viewer);
		}
	}

	/**
	 * Adds the label of a single-valued property and a {@link DescribableViewer2} showing its value as a
	 * hyperlink (whose href is the value) followed by the action buttons.
	 *
	 * @return the binding of the row, whose control is the viewer
	 */
	public static ObjectSimplePropertyBindingHelper<?> createDescribableViewerRow(IOEPEExecutableContext context, IObject object,
		IObjectProperty property, FormToolkit toolkit, Composite parent, IHyperlinkListener hyperlinkListener,
		DTRTViewer.IViewerActionExecutor actionExecutor, DTRTViewer.IViewerActionEnablementHandler actionEnablementHandler,
		DTRTViewer.IViewerAction[] actions) {
		toolkit.createLabel(parent, property.getLabelforWidget());
		DescribableViewer2 viewer = new DescribableViewer2();
		viewer.setData(ViewerData.KEY, new ViewerData(property));
		viewer.setActionExecutor(actionExecutor);
		viewer.setActionEnablementHandler(actionEnablementHandler);
		DTRTUIUtil.applyGrabHorizontallyGridData(viewer.createControl(toolkit, parent, actions, hyperlinkListener));
		return new ObjectSimplePropertyBindingHelper<>(context, object, property, viewer);
	}
}
