/*
 * Builds the common metamodel in code, all in one constructor. It declares the abstract BaseObject
 * and NamedObject classes, the concrete NameValuePair and Annotation classes with their creators,
 * and a map-entry class for an annotation's named references. Classes are declared before the
 * features that point at them. register() runs last, so the package is frozen and published only
 * once it is complete.
 */
package oracle.eclipse.tools.common.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcorePackage;

import oracle.eclipse.tools.common.Annotation;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.common.CommonFactory;
import oracle.eclipse.tools.common.CommonPackage;
import oracle.eclipse.tools.common.NameValuePair;
import oracle.eclipse.tools.common.NamedObject;

/**
 * Builds the common model.
 */
public class CommonPackageImpl extends ModelPackage implements CommonPackage
{
	public CommonPackageImpl()
	{
		// The package name also becomes its namespace prefix, and CommonFactory.eINSTANCE is the
		// factory that creates this package's objects.
		super("common", eNS_URI, CommonFactory.eINSTANCE); //$NON-NLS-1$
		EcorePackage ecore = EcorePackage.eINSTANCE;
		EClass baseObject = eClass("BaseObject", BaseObject.class, null); //$NON-NLS-1$
		EClass namedObject = eClass("NamedObject", NamedObject.class, null, baseObject); //$NON-NLS-1$
		EClass nameValuePair = eClass("NameValuePair", NameValuePair.class, NameValuePairImpl::new, namedObject); //$NON-NLS-1$
		EClass annotation = eClass("Annotation", Annotation.class, AnnotationImpl::new, baseObject); //$NON-NLS-1$
		// With no creator, eClass() makes this class abstract, and ModelPackage.Factory passes its
		// creation on to EMF's default factory.
		EClass referenceEntry = eClass("StringToEObjectMapEntry", null, null); //$NON-NLS-1$
		// Setting the instance class to Map.Entry and clearing the abstract flag marks this class
		// as a map entry, so EMF can hold the referenceMap feature as an EMap keyed by string.
		referenceEntry.setInstanceClassName("java.util.Map$Entry"); //$NON-NLS-1$
		referenceEntry.setAbstract(false);
		attribute(baseObject, "description", ecore.getEString()); //$NON-NLS-1$
		reference(baseObject, "annotations", annotation, true, true); //$NON-NLS-1$
		attribute(namedObject, "name", ecore.getEString()); //$NON-NLS-1$
		attribute(nameValuePair, "value", ecore.getEString()); //$NON-NLS-1$
		attribute(annotation, "source", ecore.getEString()); //$NON-NLS-1$
		reference(annotation, "contents", ecore.getEObject(), true, true); //$NON-NLS-1$
		reference(annotation, "details", ecore.getEStringToStringMapEntry(), true, true); //$NON-NLS-1$
		reference(annotation, "referenceMap", referenceEntry, true, true); //$NON-NLS-1$
		// A map entry needs these two features named key and value; here the value is a single
		// non-containment reference, so the entry only points at its object.
		attribute(referenceEntry, "key", ecore.getEString()); //$NON-NLS-1$
		reference(referenceEntry, "value", ecore.getEObject(), false, false); //$NON-NLS-1$
		// Must stay the last step, because it freezes the package and puts it in the registry.
		register();
	}

	/**
	 * Has no members: creation comes from ModelPackage.Factory, and the typed create methods come
	 * from the CommonFactory defaults.
	 */
	public static class CommonFactoryImpl extends Factory implements CommonFactory
	{
	}

	/**
	 * Has no members: the value and the inherited features live in the dynamic storage of
	 * ModelObject, and the interface defaults read and write them by name.
	 */
	static class NameValuePairImpl extends ModelObject implements NameValuePair
	{
	}

	/**
	 * Has no members: source, contents, details and referenceMap are reached through the
	 * Annotation defaults.
	 */
	static class AnnotationImpl extends ModelObject implements Annotation
	{
	}
}
