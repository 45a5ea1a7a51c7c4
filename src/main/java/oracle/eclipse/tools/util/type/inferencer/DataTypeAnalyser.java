package oracle.eclipse.tools.util.type.inferencer;

import java.util.List;

import oracle.eclipse.tools.type.Type;

/**
 * The result of inferring types from data: new types, not yet in any domain.
 */
public interface DataTypeAnalyser {
	/**
	 * The new types to add, in the order they were found.
	 */
	List<Type> getTypes();

	/**
	 * The existing domain type the analysed type matches, or null.
	 */
	Type getDomainMatchingType(Type analysedType);

	/**
	 * The type of the root data (of its elements when it is an array).
	 */
	Type getInstanceType();

	/**
	 * True when the root data is an array.
	 */
	boolean isMultipleInstance();
}
