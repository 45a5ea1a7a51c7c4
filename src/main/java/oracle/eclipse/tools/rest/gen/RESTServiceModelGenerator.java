package oracle.eclipse.tools.rest.gen;

import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.type.Domain;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes imported paths, requests and types into a REST service model.
 */
public interface RESTServiceModelGenerator {
	/**
	 * Adds the generated objects to the root and the domain; throws when the source cannot be read.
	 */
	void generate(Root root, Domain domain, IProgressMonitor monitor) throws Exception;
}
