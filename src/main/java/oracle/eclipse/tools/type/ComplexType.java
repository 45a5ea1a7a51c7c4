package oracle.eclipse.tools.type;

import org.eclipse.emf.common.util.EList;

import oracle.eclipse.tools.common.impl.ModelObject;

/**
 * A structured type: attributes and unique indexes.
 */
public interface ComplexType extends Type
{
	default EList<Attribute> getAttributes()
	{
		return ModelObject.get(this, "attributes"); //$NON-NLS-1$
	}

	default EList<UniqueIndex> getUniqueIndexes()
	{
		return ModelObject.get(this, "uniqueIndexes"); //$NON-NLS-1$
	}
}
