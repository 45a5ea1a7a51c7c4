package oracle.eclipse.tools.ide.ui.rest.contenttypehandler;

import oracle.eclipse.tools.util.rest.client.ContentTypeHandler;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Interface for managing the content of a response object in the UI.
 *
 * @param <T> The type of content held.
 * @see ContentTypeHandler
 */
public interface IUIContent<T>
  extends ContentTypeHandler.Content<T> {
  /**
   * Creates a control for rendering the content.
   *
   * @param managedForm           The managed form for the content.
   * @param toolkit               The UI toolkit.
   * @param parent                The parent.
   * @return A control for this content.
   */
  Control createControl(IManagedForm managedForm,
    FormToolkit toolkit, Composite parent);

  /**
   * Updates the UI from the held content.
   *
   * @param control The UI to update.
   */
  void render(Control control);
}
