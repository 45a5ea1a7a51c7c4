package oracle.eclipse.tools.adf.dtrt.util.emf;

import java.util.List;

import oracle.eclipse.tools.adf.dtrt.vcommon.command.Messages;

/**
 * Adds the value to a many-valued feature, at the value index or at the end.
 */
public class EMFAddCommandRunnable extends EMFCommandRunnable {
	@Override
	public String getLabel() {
		return Messages.bind(Messages.addCommandLabel, getFeatureLabel());
	}

	@Override
	protected void execute() {
		List<Object> list = getList();
		if (getValueIndex() < 0 || getValueIndex() > list.size()) {
			setValueIndex(list.size());
		}
		list.add(getValueIndex(), getValue());
		addAffectedObject(getValue());
	}

	@Override
	protected void undo() {
		getList().remove(getValueIndex());
	}
}
