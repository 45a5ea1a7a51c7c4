package oracle.eclipse.tools.ide.ui.rest.artifactgenerator;

import java.util.Collection;
import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.util.IDisposable;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.type.Type;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

/**
 * Base class for UI {@link IUIArtifactGenerator}.
 */
public abstract class UIArtifactGeneratorImpl
  implements IUIArtifactGenerator, IDisposable {

  /**
   * Both fields are null until set, and dispose resets them to null, so getShell and getWizard may
   * return null after disposal.
   */
  private Shell shell;
  private IWizard wizard;

  /**
   * The subclass must implement this method to create the {@link IWizard} for the current invocation.
   * @param context          The current context.
   * @param rootResourceApi  The current {@link Root resource collection}.
   * @param types			 The type for which to generate the artifacts.
   * @return A non-null {@link IWizard}.
   * @throws Exception If the wizard could not be created for any reason.
   */
  protected abstract IWizard createArtifactGeneratorWizard(
    IRESTServiceContext context, Root rootResourceApi,
    Collection<? extends Type> types)
    throws Exception;

  @Override
  public void dispose() {
    this.shell = null;
    this.wizard = null;
  }

  @Override
  public final void setShell(Shell shell) {
    // A null shell is rejected here, so the shell is either never set or non-null until dispose.
    this.shell = Objects.requireNonNull(shell);
  }

  @Override
  public final Shell getShell() {
    return this.shell;
  }

  @Override
  public final IStatus generate(IRESTServiceContext context,
    Root rootResourceApi, Collection<? extends Type> types)
    throws Exception {
    // Generation only builds and stores the wizard; the OK status means the wizard was created,
    // not that any artifacts were written. Each call replaces the previous wizard.
    this.wizard =
      createArtifactGeneratorWizard(context, rootResourceApi, types);
    return Status.OK_STATUS;
  }

  @Override
  public IWizard getWizard() {
    return this.wizard;
  }
}
