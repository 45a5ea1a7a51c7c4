/*
 * Describes a Representation by the name of its type and by whether it is multiple. Static helpers
 * build the label and the tool tip, and the instance methods pass the decorated representation to
 * them. Equality and hashing come from the base decorator.
 */
package oracle.eclipse.tools.ide.rest.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.util.BaseDescribableDecorator;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.rest.api.Representation;

import org.eclipse.osgi.util.NLS;

/**
 * {@link IDescribable} for {@link Representation} objects
 *
 */
public final class DescribableRepresentation extends BaseDescribableDecorator<Representation> {

	/**
	 * Creates a list of {@link DescribableRepresentation}s out of a list of
	 * {@link Representation}s.
	 *
	 * @param representations
	 * @return the resulting list which may just be a new Array List.
	 * @see #DescribableRepresentation(oracle.eclipse.tools.rest.api.Representation)
	 */
	public static List<DescribableRepresentation> toDescribableRepresentations(
			Iterable<? extends Representation> representations) {
		// A null iterable, or one of only null elements, gives an empty ArrayList. Otherwise, a
		// LinkedList keeps input order and skips null elements.
		if (representations != null) {
			List<DescribableRepresentation> list = new LinkedList<>();
			for (Representation representation : representations) {
				if (representation != null) {
					list.add(new DescribableRepresentation(representation));
				}
			}
			if (!list.isEmpty()) {
				return list;
			}
		}
		return new ArrayList<>(0);
	}

	/**
	 * Utility method that returns the name describable text of a
	 * {@link Representation}.
	 * 
	 * @param representation
	 * @return may return null
	 */
	public static String toString(Representation representation) {
		if (representation != null) {
			String type = DescribableType.toString(representation.getType());
			// A missing or empty type name is shown with the no-type message, so a non-null
			// representation always gets a label.
			if (DTRTUtil.isEmpty(type)) {
				type = Messages.noType;
			}
			// A multiple representation of type "Item" is wrapped by the multiple-instance
			// message. A single one is labelled just "Item".
			return representation.isMultiple() ? NLS.bind(Messages.multipleInstance, type) : type;
		}
		return null;
	}

	/**
	 * Utility method that returns the tool tip text of a
	 * {@link Representation}.
	 * 
	 * @param representation
	 * @return may return null
	 */
	public static String toToolTipText(Representation representation) {
		if (representation != null) {
			StringBuilder sb = new StringBuilder();
			String type = DescribableType.toString(representation.getType());
			if (!DTRTUtil.isEmpty(type)) {
				sb.append(NLS.bind(Messages.typeTTT, type));
			}
			// The type line comes first when present. The multiple line and the attribute line
			// always follow, each on its own line.
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(NLS.bind(Messages.multipleTTT, representation.isMultiple()));
			sb.append('\n');
			// This is bound to true when the representation lists no type attributes, which is the
			// case the message reports as using all attributes.
			sb.append(NLS.bind(Messages.useAllAttributes, representation.getTypeAttributes().isEmpty()));
			return sb.toString();
		}
		return null;
	}

	/**
	 * Constructor
	 * 
	 * @param decoratedObject
	 */
	public DescribableRepresentation(Representation decoratedObject) {
		super(decoratedObject);
	}

	@Override
	protected String getLabel() {
		return toString(getDecoratedObject());
	}

	@Override
	protected String getToolTipText() {
		return toToolTipText(getDecoratedObject());
	}

	/**
	 * hashCode and equals both delegate to the base decorator, which keeps them consistent.
	 */
	@Override
	public int hashCode() {
		return baseDecoratorHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return baseDecoratorEquals(obj);
	}
}
