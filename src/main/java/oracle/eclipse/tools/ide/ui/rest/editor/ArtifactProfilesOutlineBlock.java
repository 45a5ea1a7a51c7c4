/*
 * Master-details block for the profiles page: it creates the profiles outline and chooses a
 * details page for each selected input. getPageKey prefers the profile details page for profile
 * nodes when a context exists. Otherwise it falls back to the generic object details page if that
 * applies, and returns null if neither does. getPage maps each key's class back to a new page
 * instance. The toolbar gets an open-as-text-editor action ahead of the inherited actions.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import oracle.eclipse.tools.adf.dtrt.ui.editor.BaseOutline;
import oracle.eclipse.tools.adf.dtrt.ui.editor.EditorPage;
import oracle.eclipse.tools.adf.dtrt.ui.editor.ObjectDetailsSectionPage;
import oracle.eclipse.tools.adf.dtrt.ui.editor.OutlineBlock;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.forms.IDetailsPage;

class ArtifactProfilesOutlineBlock
  extends OutlineBlock<IRESTServiceContext> {

  public ArtifactProfilesOutlineBlock(
    EditorPage<IRESTServiceContext> editorPage) {
    super(editorPage);
  }

  @Override
  public ArtifactProfilesOutline getOutline() {
    return (ArtifactProfilesOutline)super.getOutline();
  }

  @Override
  protected BaseOutline<IRESTServiceContext> createOutline(
    EditorPage<IRESTServiceContext> editorPage) {
    return new ArtifactProfilesOutline(editorPage, "ProfilesOutline.OutlineBlock");
  }

  @Override
  protected ArtifactProfilesPage getEditorPage() {
    return (ArtifactProfilesPage)super.getEditorPage();
  }

  @Override
  public PageKey getPageKey(Object input) {
    return ArtifactProfileDetailsPage.appliesTo(getEditorPage().getContext(), input) ?
      new PageKey(ArtifactProfileDetailsPage.class) : ObjectDetailsSectionPage.appliesTo(input) ?
        new PageKey(ObjectDetailsSectionPage.class) : null;
  }

  @Override
  protected IDetailsPage getPage(PageKey pageKey) {
    Object pageId = pageKey.getKey();
    IDetailsPage page;
    // Keys are compared by class identity, matching the class objects stored by getPageKey. Any
    // other key yields no page.
    if (pageId == ObjectDetailsSectionPage.class) {
      page = new ObjectDetailsSectionPage<>(getEditorPage());
    }
    else if (pageId == ArtifactProfileDetailsPage.class) {
      page = new ArtifactProfileDetailsPage(getEditorPage());
    }
    else {
      page = null;
    }
    return page;
  }

  protected void doUpdateToolBarActions(IToolBarManager tbm) {
    addOpenEditorFileAsTextEditor(tbm);
    super.doUpdateToolBarActions(tbm);
  }
}
