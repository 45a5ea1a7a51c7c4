/*
 * Base importer whose import step builds a wizard instead of importing directly.
 * importRESTArtifact asks the subclass hook createRestImportWizard for a wizard, stores it and
 * reports OK, and getWizard hands it out afterwards. The shell must be set to a non-null value,
 * and dispose clears both references.
 */
package oracle.eclipse.tools.ide.ui.rest.restimporter;

import java.util.Objects;
import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.util.IDisposable;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public abstract class UIRESTImporterImpl implements IUIRESTImporter, IDisposable {

  private Shell shell;
  private IWizard wizard;

  public UIRESTImporterImpl() {
    super();
  }

  @Override
  public void dispose() {
    // After dispose, getShell and getWizard return null until new values are set.
    shell = null;
    wizard = null;
  }

  @Override
  public final void setShell(Shell shell) {
    // A null shell is rejected with a NullPointerException.
    this.shell = Objects.requireNonNull(shell);
  }

  @Override
  public final Shell getShell() {
    return this.shell;
  }

  @Override
  public IStatus importRESTArtifact(IRESTServiceContext serviceContext, Set<String> importTypes)
      throws Exception {
    // If the hook throws, the exception propagates and the previously stored wizard is kept.
    this.wizard = createRestImportWizard(serviceContext, importTypes);
    return Status.OK_STATUS;
  }

  protected abstract IWizard createRestImportWizard(IRESTServiceContext serviceContext,
                                                    Set<String> importTypes) throws Exception;

  @Override
  public IWizard getWizard() {
    return this.wizard;
  }

}
