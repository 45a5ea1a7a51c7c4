package oracle.eclipse.tools.common;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

import oracle.eclipse.tools.common.impl.ModelObject;

/**
 * Extra data attached to a {@link BaseObject}, identified by its source: contained objects, string
 * details and named references.
 */
public interface Annotation extends BaseObject
{
	default String getSource()
	{
		return ModelObject.get(this, "source"); //$NON-NLS-1$
	}

	default void setSource(String source)
	{
		ModelObject.set(this, "source", source); //$NON-NLS-1$
	}

	default EList<EObject> getContents()
	{
		return ModelObject.get(this, "contents"); //$NON-NLS-1$
	}

	default EMap<String, String> getDetails()
	{
		return ModelObject.get(this, "details"); //$NON-NLS-1$
	}

	default EMap<String, EObject> getReferenceMap()
	{
		return ModelObject.get(this, "referenceMap"); //$NON-NLS-1$
	}
}
