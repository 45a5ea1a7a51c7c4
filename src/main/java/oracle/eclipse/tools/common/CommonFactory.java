/*
 * Creates the objects of the common model: each default method asks the EMF factory for an
 * instance of the matching class in CommonPackage.Literals and casts the result to that type.
 */
package oracle.eclipse.tools.common;

import org.eclipse.emf.ecore.EFactory;

import oracle.eclipse.tools.common.impl.CommonPackageImpl;

/**
 * The factory of the common model.
 */
public interface CommonFactory extends EFactory
{
	CommonFactory eINSTANCE = new CommonPackageImpl.CommonFactoryImpl();

	default Annotation createAnnotation()
	{
		return (Annotation)create(CommonPackage.Literals.ANNOTATION);
	}

	default NameValuePair createNameValuePair()
	{
		return (NameValuePair)create(CommonPackage.Literals.NAME_VALUE_PAIR);
	}
}
