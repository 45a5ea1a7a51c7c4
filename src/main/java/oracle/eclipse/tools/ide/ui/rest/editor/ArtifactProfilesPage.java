/*
 * Editor page that lists the REST service's artifact profiles. It has no page image, uses the REST
 * API editor help context and keeps its own dialog settings section. It builds an outline block
 * and an outline view, both using ArtifactProfilesOutline with distinct help context ids. Editor
 * selections are handled only when their first element is a profile node. Validation visits each
 * child of the context's profiles root and pushes each resulting status map to the editor.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.editor.EditorPage;
import oracle.eclipse.tools.adf.dtrt.ui.editor.OutlineView;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTObjectUtil;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.profile.IProfileNode;
import oracle.eclipse.tools.ide.rest.profile.ProfilesNode;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

class ArtifactProfilesPage
  extends EditorPage<IRESTServiceContext> {

  private static final String DIALOG_SETTINGS_SECTION_NAME =
    "ProfilesDialogSettings";

  public ArtifactProfilesPage(RESTServiceEditor editor) {
    super(editor, "ArtifactProfiles", Messages.ProfilesPageTitle);
  }


  @Override
  protected Image getPageImage() {
    return null;
  }

  @Override
  protected void applyEditorHelpContext(Control control) {
    HelpContext.RESTAPI_EDITOR.apply(control);
  }

  @Override
  protected String getDialogSettingsSectionName() {
    return DIALOG_SETTINGS_SECTION_NAME;
  }

  @Override
  protected ArtifactProfilesOutlineBlock createOutlineBlock() {
    return new ArtifactProfilesOutlineBlock(this);
  }

  @Override
  protected OutlineView<IRESTServiceContext> createOutlineView(FormToolkit toolkit) {
    // The anonymous view overrides createOutline so that its outline is a profiles outline
    // carrying the view's own help context id.
    return new OutlineView<IRESTServiceContext>(this, toolkit){
      protected ArtifactProfilesOutline createOutline() {
        return new ArtifactProfilesOutline(ArtifactProfilesPage.this, "ProfilesOutline.OutlineView");
      }
    };
  }

  @Override
  protected boolean canHandleEditorSelection(ISelection selection,
    ICommand command) {
    Object object = DTRTUIUtil.getFirstElement(selection);
    return object instanceof IProfileNode;
  }

  @Override
  protected void validateObjects(IProgressMonitor monitor) {
    // The cast requires getProfilesRoot to return a ProfilesNode; any other root type throws
    // ClassCastException here.
    ProfilesNode profilesNode =
      (ProfilesNode)getContext().getProfilesRoot();
    profilesNode.getChildren().stream().forEach(profileNode -> {
      Map<IObject, IStatus> validationMap =
        DTRTObjectUtil.validate(getContext(), profileNode, true, monitor);
      // Called once per profile, so the editor receives one validation map per child rather than a
      // single combined map.
      getEditor().updateValidationMap(validationMap);
    });
  }
}
