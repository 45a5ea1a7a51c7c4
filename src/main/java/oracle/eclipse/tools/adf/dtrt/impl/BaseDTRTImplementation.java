package oracle.eclipse.tools.adf.dtrt.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContextFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * An implementation of the design-time runtime, contributed through the extension point
 * {@value #EXTENSION_POINT} (elements <code>implementation</code> with attribute <code>class</code>).
 */
public abstract class BaseDTRTImplementation {
	public static final String EXTENSION_POINT = "oracle.eclipse.tools.rest.ide.dtrtImplementations"; //$NON-NLS-1$

	public abstract IOEPEContextFactory getContextFactory();

	/**
	 * @return the contributed implementations, read from the registry on each call (so that bundles started later count),
	 *         never <code>null</code>
	 */
	public static List<BaseDTRTImplementation> getImplementations() {
		List<BaseDTRTImplementation> list = new ArrayList<>();
		if (Platform.getExtensionRegistry() != null) {
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
				if ("implementation".equals(element.getName())) { //$NON-NLS-1$
					try {
						list.add((BaseDTRTImplementation)element.createExecutableExtension("class")); //$NON-NLS-1$
					} catch (CoreException | ClassCastException e) {
						Logger.getLogger(BaseDTRTImplementation.class.getName()).log(Level.WARNING,
							"Invalid implementation from " + element.getContributor().getName(), e); //$NON-NLS-1$
					}
				}
			}
		}
		return Collections.unmodifiableList(list);
	}
}
