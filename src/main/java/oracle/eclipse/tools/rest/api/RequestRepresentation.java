package oracle.eclipse.tools.rest.api;

import org.eclipse.emf.common.util.EList;

import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.common.impl.ModelObject;

/**
 * A request input or output given as representations of data types.
 */
public interface RequestRepresentation extends BaseObject
{
	default EList<Representation> getRepresentations()
	{
		return ModelObject.get(this, "representations"); //$NON-NLS-1$
	}
}
