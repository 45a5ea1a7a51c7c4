package oracle.eclipse.tools.rest.raml;

/**
 * Holds one property value of a RAML element.
 */
public final class Value<T> {
	private final T content;

	Value(T content) {
		this.content = content;
	}

	public T content() {
		return content;
	}
}
