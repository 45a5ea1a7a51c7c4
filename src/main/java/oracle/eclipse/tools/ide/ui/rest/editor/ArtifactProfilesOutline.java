/*
 * Outline tree of artifact profiles that adds a generate action to the tree's context menu.
 * Creatable types are offered only for REST objects that the context reports as profile objects;
 * all other objects get an empty list. The generate action follows the outline's selection through
 * updateActions. It is created in createActions, but getGenerateAction also creates it on demand.
 * As a result, menu rendering or selection updates that happen before createActions, or after
 * dispose has cleared it, still find an action.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.ui.editor.EditorPage;
import oracle.eclipse.tools.adf.dtrt.ui.editor.Outline;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.ui.rest.providers.ArtifactProfilesContentProvider;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Menu;

class ArtifactProfilesOutline
  extends Outline<IRESTServiceContext>{

  private GenerateProfileAction generateAction;

  public ArtifactProfilesOutline(EditorPage<IRESTServiceContext> editorPage,
    String helpContextId) {
    super(editorPage, helpContextId);
  }

  @Override
  public void dispose() {
    if (this.generateAction != null) {
      this.generateAction.dispose();
    }
    this.generateAction = null;
    super.dispose();
  }

  @Override
  protected IContentProvider createContentProvider() {
    return new ArtifactProfilesContentProvider();
  }

  @Override
  protected List<? extends ITypedDescribable> computeCreatableTypes(Object object) {
    List<? extends ITypedDescribable> creatableTypes;
    if (object instanceof IRESTObject &&
      getContext().isProfileObject((IRESTObject)object)) {
      List<ITypedDescribable> list = new LinkedList<>();
      list.addAll(getContext().getCreatableTypes((IRESTObject)object));
      creatableTypes = list;
    }
    else {
      creatableTypes = Collections.emptyList();
    }
    return creatableTypes;
  }

  @Override
  protected void renderTreeMenu(Menu menu) {
    // The generate entry is added only when the action reports it is handled. A separator follows
    // it only when a delete action exists and is enabled, and the inherited menu entries are
    // appended afterwards.
    if (getGenerateAction().isHandled()) {
      DTRTUIUtil.renderAction(menu, getGenerateAction());
      if (getDeleteAction() != null && getDeleteAction().isEnabled()) {
        DTRTUIUtil.renderAction(menu, DTRTUIUtil.SEPARATOR_ACTION);
      }
    }
    super.renderTreeMenu(menu);
  }

  @Override
  protected void createActions() {
    createGenerateAction();
    super.createActions();
  }

  private GenerateProfileAction getGenerateAction() {
    if (this.generateAction == null) {
      createGenerateAction();
    }
    return this.generateAction;
  }

  private void createGenerateAction() {
    this.generateAction = new GenerateProfileAction(getShell());
  }

  @Override
  protected void updateActions(ISelection selection) {
    // The superclass updates its actions first, then the generate action receives the same
    // selection.
    super.updateActions(selection);
    getGenerateAction().setSelection(selection);
  }
  @Override
  protected IAction getDeleteAction() {
    return super.getDeleteAction();
  }
}
