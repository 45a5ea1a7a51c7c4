/*
 * Joins the service-context importer contract with wizard provision, so one object acts as both
 * importer and wizard provider.
 */
package oracle.eclipse.tools.ide.ui.rest.restimporter;

import java.util.Set;

import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.ui.rest.IWizardProvider;

import org.eclipse.core.runtime.IStatus;

public interface IUIRESTImporter extends IRESTServiceContext.IRESTImporter, IWizardProvider {

  @Override
  public IStatus importRESTArtifact(IRESTServiceContext serviceContext, Set<String> importTypes) throws Exception;

}
