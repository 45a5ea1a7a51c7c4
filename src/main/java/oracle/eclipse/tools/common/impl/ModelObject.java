package oracle.eclipse.tools.common.impl;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Base of all model objects: every feature is stored reflectively by EMF's dynamic settings, and the
 * model interfaces read and write their features by name through {@link #get} and {@link #set}.
 */
public class ModelObject extends MinimalEObjectImpl.Container.Dynamic
{
	@SuppressWarnings("unchecked")
	public static <T> T get(EObject object, String feature)
	{
		return (T)object.eGet(object.eClass().getEStructuralFeature(feature));
	}

	public static void set(EObject object, String feature, Object value)
	{
		object.eSet(object.eClass().getEStructuralFeature(feature), value);
	}
}
