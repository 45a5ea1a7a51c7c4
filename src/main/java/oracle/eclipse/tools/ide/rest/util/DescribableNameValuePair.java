/*
 * Wraps plain NameValuePair objects as describables and converts whole lists of them. All
 * formatting and equality come from the base class.
 */
package oracle.eclipse.tools.ide.rest.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import oracle.eclipse.tools.common.NameValuePair;

/**
 * {@link BaseDescribableNameValuePair} for {@link NameValuePair} objects
 *
 */
public final class DescribableNameValuePair extends BaseDescribableNameValuePair<NameValuePair> {

	/**
	 * Creates a list of {@link DescribableNameValuePair}s out of a list of
	 * {@link NameValuePair}s.
	 * 
	 * @param nameValuePairs
	 * @return the resulting list which may just be a new Array List.
	 * @see #DescribableNameValuePair(oracle.eclipse.tools.common.NameValuePair)
	 */
	public static List<DescribableNameValuePair> toDescribableNameValuePairs(
			Iterable<? extends NameValuePair> nameValuePairs) {
		// A null iterable, or one holding only null elements, gives a new empty ArrayList.
		// Otherwise, the result is a LinkedList in input order with null elements skipped.
		if (nameValuePairs != null) {
			List<DescribableNameValuePair> list = new LinkedList<DescribableNameValuePair>();
			for (NameValuePair nameValuePair : nameValuePairs) {
				if (nameValuePair != null) {
					list.add(new DescribableNameValuePair(nameValuePair));
				}
			}
			if (!list.isEmpty()) {
				return list;
			}
		}
		return new ArrayList<DescribableNameValuePair>(0);
	}

    /**
     * Constructor
     * @param decoratedObject
     */
    public DescribableNameValuePair( NameValuePair decoratedObject ) {
        super(decoratedObject);
    }
}
