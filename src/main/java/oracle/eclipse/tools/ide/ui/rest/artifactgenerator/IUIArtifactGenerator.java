/*
 * Joins the REST context's artifact generator contract with a wizard provider, so a generator that
 * builds artifacts from a root resource and a set of types can also supply a wizard and its shell.
 */
package oracle.eclipse.tools.ide.ui.rest.artifactgenerator;

import java.util.Collection;

import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.ui.rest.IWizardProvider;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.type.Type;

import org.eclipse.core.runtime.IStatus;

/**
 * A generator of program artifacts.
 */
public interface IUIArtifactGenerator
  extends IRESTServiceContext.IArtifactGenerator, IWizardProvider {

  @Override
  IStatus generate(IRESTServiceContext context, Root rootResourceApi,
    Collection<? extends Type> types)
    throws Exception;
}
