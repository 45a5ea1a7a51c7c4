/*
 * Shows the Instance held by the wrapped content as a filterable tree. doCreateControl builds a
 * MultiValueViewer and stores it in the parent composite's data under a key. render then searches
 * from the given control down through its children for that viewer and sets its input to the
 * instance wrapped as a describable. createControl must therefore run before render, on a control
 * tree that contains that parent.
 */
package oracle.eclipse.tools.ide.ui.rest.contenttypehandler;

import java.util.Collections;

import oracle.eclipse.tools.adf.dtrt.ui.viewer.MultiValueViewer;
import oracle.eclipse.tools.ide.rest.util.DescribableInstance;
import oracle.eclipse.tools.ide.ui.rest.providers.DescribableBaseObjectContentProvider;
import oracle.eclipse.tools.type.Instance;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandler;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * UI support for {@link Instance} objects.
 */
public final class UIInstanceContent
  extends UIContentDecorator<Instance> {

  private static final String KEY_VIEWER = "viewer";

  public UIInstanceContent(ContentTypeHandler.Content<Instance> content) {
    super(content);
  }

  @Override
  protected Control doCreateControl(final IManagedForm managedForm,
    FormToolkit toolkit, Composite parent) {
    MultiValueViewer.MultiValueViewerCreationOptions options =
      MultiValueViewer.MultiValueViewerCreationOptions.createDefaultTreeViewerCreationOptions(true);
    options.setPatternFilter(new PatternFilter());
    options.setContentProvider(new DescribableBaseObjectContentProvider());

    MultiValueViewer viewer = new MultiValueViewer();
    Control control = viewer.createControl(toolkit, parent, options);
    // The viewer is stored on the parent rather than on the returned control, so render can find
    // it when handed the outer composite that createControl returns.
    parent.setData(KEY_VIEWER, viewer);
    return control;
  }

  @Override
  public void render(Control control) {
    MultiValueViewer viewer = findViewer(control, KEY_VIEWER);
    viewer.setInput(Collections.singleton(
      new DescribableInstance(getContent().getRawContent())));
  }

  /**
   * Depth-first search that returns the data stored under the key on the first control found,
   * starting with the given control itself. It returns null if nothing is found or if control is
   * null.
   */
  private MultiValueViewer findViewer(Control control, String key) {
    if (control == null) {
      return null;
    }

    MultiValueViewer viewer = (MultiValueViewer)control.getData(key);
    if (viewer != null) {
      return viewer;
    }

    if (control instanceof Composite) {
      Composite composite = (Composite)control;
      for(Control child: composite.getChildren()) {
        viewer = findViewer(child, key);
        if (viewer != null) {
          return viewer;
        }
      }
      return null;
    }

    return null;
  }
}
