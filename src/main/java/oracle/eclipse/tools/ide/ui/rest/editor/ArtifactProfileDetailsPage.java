/*
 * Details page for a profile node, showing the object section plus one toolbar action that
 * generates the profile. The action is built once with the editor site's shell. Each request for
 * toolbar actions points that same action at the given profile, and the action is disposed
 * together with the page.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.editor.BaseDetailPageSection;
import oracle.eclipse.tools.adf.dtrt.ui.editor.ObjectDetailsSectionPage;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.profile.ProfileNode;

import org.eclipse.jface.action.IAction;

final class ArtifactProfileDetailsPage
  extends ObjectDetailsSectionPage<IRESTServiceContext> {

  /**
   * Matches only a ProfileNode input, and only when a context is present.
   */
  public static boolean appliesTo(IRESTServiceContext context,
    Object input) {
    if (input instanceof ProfileNode && context != null) {
      return true;
    }
    return false;
  }

  private GenerateProfileAction generateAction;

  public ArtifactProfileDetailsPage(ArtifactProfilesPage editorPage) {
    super(editorPage);
    this.generateAction =
      new GenerateProfileAction(editorPage.getEditorSite().getShell());
  }

  @Override
  public void dispose() {
    if (this.generateAction != null) {
      this.generateAction.dispose();
      this.generateAction = null;
    }
    super.dispose();
  }

  @Override
  protected void addDetailPageSections() {
    addDetailPageSection(new BaseDetailPageSection.ObjectSection(this));
  }
  @Override
  public List<? extends IAction> getSectionToolBarActions(IObject object) {
    assert object instanceof ProfileNode;
    // Retargets the single shared action rather than creating a new one, so it always acts on the
    // most recently shown profile.
    this.generateAction.setProfile((ProfileNode)object);
    return Collections.singletonList(this.generateAction);
  }
}
