package oracle.eclipse.tools.adf.dtrt.object;

/**
 * A child in a tree of structured objects.
 */
public interface IStructuredTypeChild<C> extends IStructuredTypeObject<C> {
	/**
	 * How a child belongs to its parent.
	 */
	enum StructuredTypeChildKind {
		/** Part of the parent's own model. */
		INTRINSIC,
		/** A container node grouping other objects. */
		CONTAINER
	}

	StructuredTypeChildKind getKind();
}
