/*
 * Supplies the shared OEPEContextFactory instance as the context factory for the base
 * implementation.
 */
package oracle.eclipse.tools.vbundle.rest.context;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContextFactory;
import oracle.eclipse.tools.adf.dtrt.impl.BaseDTRTImplementation;

public class DTRTImplementation extends BaseDTRTImplementation 
  {
  public IOEPEContextFactory getContextFactory() 
    {
    return OEPEContextFactory.INSTANCE;
    }
  }
