// Stands in for the host's design-time runtime that serves the connection context of a mobile application
// (contributed to the extension point oracle.eclipse.tools.rest.ide.dtrtImplementations).
package rest.ide.stubs;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContextFactory;
import oracle.eclipse.tools.adf.dtrt.context.typed.IConnectionContext;
import oracle.eclipse.tools.adf.dtrt.impl.BaseDTRTImplementation;
import oracle.eclipse.tools.adf.dtrt.util.DTRTApplicationProjectType;

/**
 * Creates a {@link ConnectionContext} for the resources of mobile application projects.
 */
public class StubsDTRTImplementation extends BaseDTRTImplementation {
	@Override
	public IOEPEContextFactory getContextFactory() {
		return (resource, type) -> type == IConnectionContext.class && resource != null
			&& DTRTApplicationProjectType.getApplicationProjectType(resource.getProject()) != null ? new ConnectionContext() : null;
	}
}
