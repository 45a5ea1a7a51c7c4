package oracle.eclipse.tools.adf.dtrt.util.emf;

import oracle.eclipse.tools.adf.dtrt.vcommon.command.Messages;

import org.eclipse.emf.common.util.EList;

/**
 * Moves the element at the value index (or the value) of a many-valued feature to the new index, or one place up
 * or down with {@link #MOVE_UP} and {@link #MOVE_DOWN}. After execution both indexes are the resolved positions.
 */
public class EMFReorderCommandRunnable extends EMFCommandRunnable {
	/** New index that moves the element one place up. */
	public static final int MOVE_UP = -123;
	/** New index that moves the element one place down. */
	public static final int MOVE_DOWN = -122;

	private int valueNewIndex = MOVE_UP;

	public EMFReorderCommandRunnable setValueNewIndex(int valueNewIndex) {
		this.valueNewIndex = valueNewIndex;
		return this;
	}

	public int getValueNewIndex() {
		return valueNewIndex;
	}

	@Override
	public String getLabel() {
		return Messages.bind(Messages.moveCommandLabel, getFeatureLabel());
	}

	@Override
	protected void execute() {
		EList<Object> list = getList();
		int index = getValueIndex() >= 0 ? getValueIndex() : list.indexOf(getValue());
		if (index < 0 || index >= list.size()) {
			throw new IllegalArgumentException("No element to move"); //$NON-NLS-1$
		}
		int newIndex = valueNewIndex == MOVE_UP ? index - 1 : valueNewIndex == MOVE_DOWN ? index + 1 : valueNewIndex;
		newIndex = Math.max(0, Math.min(newIndex, list.size() - 1));
		list.move(newIndex, index);
		setValueIndex(index);
		valueNewIndex = newIndex;
		addAffectedObject(list.get(newIndex));
	}

	@Override
	protected void undo() {
		getList().move(getValueIndex(), valueNewIndex);
	}
}
