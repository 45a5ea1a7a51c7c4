/*
 * Wraps QueryParameter objects as describables and converts whole lists of them. Text and equality
 * come from the name/value pair base class.
 */
package oracle.eclipse.tools.ide.rest.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import oracle.eclipse.tools.rest.api.QueryParameter;

/**
 * {@link IDescribable} for {@link QueryParameter} objects
 *
 */
public final class DescribableQueryParameter extends BaseDescribableNameValuePair<QueryParameter> {

	/**
	 * Creates a list of {@link DescribableQueryParameter}s out of a list of
	 * {@link QueryParameter}s.
	 * 
	 * @param nameValuePairs
	 * @return the resulting list which may just be a new Array List.
	 * @see #DescribableQueryParameter(oracle.eclipse.tools.rest.api.QueryParameter)
	 */
	public static List<DescribableQueryParameter> toDescribableQueryParameters(
			Iterable<? extends QueryParameter> nameValuePairs) {
		// A null iterable, or one of only null elements, gives an empty ArrayList. Otherwise, a
		// LinkedList keeps input order and skips null elements.
		if (nameValuePairs != null) {
			List<DescribableQueryParameter> list = new LinkedList<>();
			for (QueryParameter nameValuePair : nameValuePairs) {
				if (nameValuePair != null) {
					list.add(new DescribableQueryParameter(nameValuePair));
				}
			}
			if (!list.isEmpty()) {
				return list;
			}
		}
		return new ArrayList<>(0);
	}

    /**
     * Constructor
     * @param decoratedObject
     */
    public DescribableQueryParameter( QueryParameter decoratedObject ) {
        super(decoratedObject);
    }
}
