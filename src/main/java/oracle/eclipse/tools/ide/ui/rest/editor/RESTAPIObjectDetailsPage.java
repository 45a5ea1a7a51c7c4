/*
 * Details page for API objects of a REST service context, showing the generic object section plus
 * a toolbar button that copies the object to the REST client page. getSectionToolBarActions points
 * one shared CopyToRESTClientAction at the current object, but only when the context can create a
 * client object from it. The action's run builds that ClientObject and executes a command that
 * sets it on the editor page registered as "RESTClient". The outline block calls appliesTo to
 * decide which selections get this page.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.editor.BaseDetailPageSection;
import oracle.eclipse.tools.adf.dtrt.ui.editor.EditorPage;
import oracle.eclipse.tools.adf.dtrt.ui.editor.ObjectDetailsSectionPage;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTBundleIcon;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.rest.client.ClientObject;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

final class RESTAPIObjectDetailsPage extends
		ObjectDetailsSectionPage<IRESTServiceContext> {

	private static final class CopyToRESTClientAction extends Action {

		/**
		 * dispose clears both fields. run checks only restObject, which is then null, so a
		 * disposed action does nothing.
		 */
		private RESTServiceEditor editor;

		private IRESTObject restObject;

		public CopyToRESTClientAction(RESTServiceEditor editor) {
			super(
					null,
					DTRTUIUtil
							.getImageDescriptor(DTRTBundleIcon.REST_CLIENT));

			setToolTipText(Messages.copyToRESTClient);
			this.editor = Objects.requireNonNull(editor);
		}

		public void dispose() {
			this.editor = null;
			this.restObject = null;
		}

		public void setRESTObject(IRESTObject restObject) {
			this.restObject = restObject;
		}

		public IRESTObject getRESTObject() {
			return this.restObject;
		}

		@Override
		public void run() {
			// Nothing happens when no object is set, when the context returns no client object, or
			// when the "RESTClient" page is missing or is not a RESTClientPage.
			if (getRESTObject() != null) {
				ClientObject clientObject = this.editor.getContext()
						.createClientObject(getRESTObject());

				if (clientObject != null) {
					EditorPage<?> editorPage = this.editor
							.getEditorPage("RESTClient"); //$NON-NLS-1$

					if (editorPage instanceof RESTClientPage) {
						SetClientObjectCommandRunnable runnable = new SetClientObjectCommandRunnable();
						runnable.setClientPage((RESTClientPage) editorPage);
						runnable.setClientObject(clientObject);

						ICommand command = SetClientObjectCommandRunnable
								.createCommand(this.editor.getContext(),
										runnable);

						// Any exception from executing the command is shown in an error dialog on
						// the editor's shell instead of propagating out of run.
						try {
							this.editor.getContext().setExecuteCommand(command)
									.execute(null);
						} catch (Exception e) {
							DTRTUIUtil.handleError(
									this.editor.getEditorSite().getShell(), e);
						}
					}
				}
			}
		}
	}

	public static boolean appliesTo(IRESTServiceContext context,
			Object object) {
		// Returns true only for an IRESTObject that a non-null context reports as an API object. A
		// null context or any other object gives false.
		if (object instanceof IRESTObject && context != null
				&& context.isAPIObject((IRESTObject) object)) {
			return true;
		}

		return false;
	}
	private CopyToRESTClientAction copyAction;

	public RESTAPIObjectDetailsPage(RESTAPIPage editorPage) {
		super(editorPage);
		this.copyAction = new CopyToRESTClientAction(
				(RESTServiceEditor) editorPage.getEditor());
	}

	@Override
	public void dispose() {
		if (this.copyAction != null) {
			this.copyAction.dispose();
			this.copyAction = null;
		}

		super.dispose();
	}

	@Override
	protected void addDetailPageSections() {
		addDetailPageSection(new BaseDetailPageSection.ObjectSection(this));
	}

	@Override
	public List<? extends IAction> getSectionToolBarActions(IObject object) {
		// The one action instance is re-pointed at each object shown. For objects that cannot be
		// copied its object is reset to null, so a stale earlier object is never copied.
		if (object instanceof IRESTObject && getContext()
				.canCreateClientObject((IRESTObject) object)) {
			this.copyAction.setRESTObject((IRESTObject) object);

			return Collections
					.singletonList(this.copyAction);
		}

		this.copyAction.setRESTObject(null);

		return Collections.emptyList();
	}
}
