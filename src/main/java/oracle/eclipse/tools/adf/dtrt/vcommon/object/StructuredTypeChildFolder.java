package oracle.eclipse.tools.adf.dtrt.vcommon.object;

import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.object.IStructuredTypeChild;
import oracle.eclipse.tools.adf.dtrt.util.BaseDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;

/**
 * A folder node grouping children of type C below a parent P. It decorates its parent.
 */
public abstract class StructuredTypeChildFolder<P extends IObject, C> extends BaseObjectDecorator<P>
	implements IStructuredTypeChild<C> {
	private final String label;
	private final boolean ordered;
	private final BaseDescriptor typeDescriptor;
	private List<C> children;

	public StructuredTypeChildFolder(P parent, String label, boolean ordered) {
		super(parent);
		this.label = label;
		this.ordered = ordered;
		typeDescriptor = new BasicDescriptor(label, null, null);
	}

	@Override
	public P getParent() {
		return getDecoratedObject();
	}

	/**
	 * @return true when the children keep the order of the model
	 */
	public boolean isOrdered() {
		return ordered;
	}

	@Override
	public List<C> getChildren() {
		if (children == null) {
			children = createChildrenList();
		}
		return children;
	}

	/**
	 * @return the children, asked once until the folder is disposed; none by default
	 */
	protected List<C> createChildrenList() {
		return Collections.emptyList();
	}

	@Override
	public StructuredTypeChildKind getKind() {
		return StructuredTypeChildKind.CONTAINER;
	}

	/**
	 * @return the parent's id followed by the label
	 */
	@Override
	public String getId() {
		return getParent().getId() + '/' + label;
	}

	@Override
	public BaseDescriptor getTypeDescriptor() {
		return typeDescriptor;
	}

	@Override
	protected String doGetLabel() {
		return label;
	}

	@Override
	protected void doDispose() {
		children = null;
		super.doDispose();
	}
}
