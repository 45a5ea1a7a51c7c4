package oracle.eclipse.tools.type;

import org.eclipse.emf.common.util.EList;

import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.common.impl.ModelObject;

/**
 * The attributes whose values identify an instance of the containing {@link ComplexType}.
 */
public interface UniqueIndex extends BaseObject
{
	default EList<Attribute> getAttributes()
	{
		return ModelObject.get(this, "attributes"); //$NON-NLS-1$
	}
}
