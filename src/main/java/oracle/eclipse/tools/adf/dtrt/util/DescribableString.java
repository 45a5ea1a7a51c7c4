/*
 * Wraps a string in a StringDescriptor and derives hash code, equality and text from that
 * descriptor's label, so instances with matching labels act as one key in sets and maps.
 */
package oracle.eclipse.tools.adf.dtrt.util;

import java.util.Objects;

/**
 * A string shown as a describable; equal when the strings are equal.
 */
public class DescribableString implements IDescribable {
	private final StringDescriptor descriptor;

	public DescribableString(String string) {
		descriptor = new StringDescriptor(string);
	}

	@Override
	public IDescriptor getDescriptor() {
		return descriptor;
	}

	@Override
	public int hashCode() {
		// Objects.hashCode gives 0 for a null label, which keeps it consistent with equals
		// treating two null labels as equal.
		return Objects.hashCode(descriptor.getLabel());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DescribableString && Objects.equals(descriptor.getLabel(), ((DescribableString)obj).descriptor.getLabel());
	}

	@Override
	public String toString() {
		return descriptor.getLabel();
	}
}
