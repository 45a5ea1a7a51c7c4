/*
 * Creates domains, unique indexes and instances by passing the matching class literal to the
 * inherited EMF create and casting the result.
 */
package oracle.eclipse.tools.type;

import org.eclipse.emf.ecore.EFactory;

import oracle.eclipse.tools.type.impl.TypePackageImpl;

/**
 * The factory of the type model.
 */
public interface TypeFactory extends EFactory
{
	/**
	 * Shared instance, handed to the package implementation's constructor.
	 */
	TypeFactory eINSTANCE = new TypePackageImpl.TypeFactoryImpl();

	default Domain createDomain()
	{
		return (Domain)create(TypePackage.Literals.DOMAIN);
	}

	default UniqueIndex createUniqueIndex()
	{
		return (UniqueIndex)create(TypePackage.Literals.UNIQUE_INDEX);
	}

	default Instance createInstance()
	{
		return (Instance)create(TypePackage.Literals.INSTANCE);
	}
}
