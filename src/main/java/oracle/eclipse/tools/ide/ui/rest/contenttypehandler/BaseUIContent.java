package oracle.eclipse.tools.ide.ui.rest.contenttypehandler;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Wraps every content control in a composite headed by a wrapping content-type label, so
 * subclasses supply only the body control.
 */
public abstract class BaseUIContent<T>
  implements IUIContent<T> {

  /**
   * Template method to implementors. The subclass must implement this method to
   * return the control that will render the content.
   * @param managedForm The managed form for the content.
   * @param toolkit     The UI toolkit.
   * @param parent      The parent.
   * @return The control for this content.
   */
  protected abstract Control doCreateControl(IManagedForm managedForm,
    FormToolkit toolkit, Composite parent);

  /**
   * Does nothing by default; subclasses that need to push content into their control override
   * this.
   */
  public void render(Control control) {
  }

  @Override
  public final Control createControl(IManagedForm managedForm,
    FormToolkit toolkit, Composite parent) {
    Composite rendererControl = toolkit.createComposite(parent);

    GridLayoutFactory.fillDefaults().applyTo(rendererControl);

    DTRTUIUtil.applyGrabHorizontallyGridData(toolkit.createLabel(
      rendererControl, NLS.bind(Messages.contentType, getContentTypeLabel()),
      SWT.WRAP));

    // The subclass control must be created inside rendererControl, because grab-all grid data
    // assumes the grid layout applied above.
    Control control = doCreateControl(managedForm, toolkit, rendererControl);
    DTRTUIUtil.applyGrabAllGridData(control);
    // Returns the wrapping composite, not the subclass control, so render receives this composite
    // and must search its children.
    return rendererControl;
  }
}
