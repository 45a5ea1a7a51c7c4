package oracle.eclipse.tools.rest.api;

import org.eclipse.emf.common.util.EList;

import oracle.eclipse.tools.common.NamedObject;
import oracle.eclipse.tools.common.impl.ModelObject;

/**
 * The root of a REST service: its top-level paths.
 */
public interface Root extends NamedObject
{
	default EList<Path> getPaths()
	{
		return ModelObject.get(this, "paths"); //$NON-NLS-1$
	}

	/** Returns the suggestions gathered by the last {@link #refreshMetadata(boolean, boolean)}. */
	Metadata getMetadata();

	/**
	 * Gathers the names and values used in this root's requests into the metadata.
	 *
	 * @param defaults also suggest the common HTTP header names and values
	 * @param cleanup forget the suggestions gathered before
	 */
	void refreshMetadata(boolean defaults, boolean cleanup);
}
