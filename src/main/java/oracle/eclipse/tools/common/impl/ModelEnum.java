package oracle.eclipse.tools.common.impl;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Lets a Java enum serve as the literals of an EEnum: value = ordinal, name = literal = constant name.
 */
public interface ModelEnum extends Enumerator
{
	@Override
	default int getValue()
	{
		return ((Enum<?>)this).ordinal();
	}

	@Override
	default String getName()
	{
		return ((Enum<?>)this).name();
	}

	@Override
	default String getLiteral()
	{
		return getName();
	}
}
