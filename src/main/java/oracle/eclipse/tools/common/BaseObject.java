package oracle.eclipse.tools.common;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

import oracle.eclipse.tools.common.impl.ModelObject;

/**
 * Base of the model objects: a description and annotations.
 */
public interface BaseObject extends EObject
{
	default String getDescription()
	{
		return ModelObject.get(this, "description"); //$NON-NLS-1$
	}

	default EList<Annotation> getAnnotations()
	{
		return ModelObject.get(this, "annotations"); //$NON-NLS-1$
	}

	/** Returns the annotation with the given source, or null. */
	default Annotation getAnnotation(String source)
	{
		for (Annotation annotation : getAnnotations())
			if (source == null ? annotation.getSource() == null : source.equals(annotation.getSource()))
				return annotation;
		return null;
	}
}
