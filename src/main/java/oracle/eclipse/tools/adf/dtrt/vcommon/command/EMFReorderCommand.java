/*
 * With a property, passes the value, source index and new index to the property's multi-value
 * handler. Without one, it moves the EMF object behind the object inside the many-valued
 * containment list of its container. The recording superclass captures either change for undo and
 * redo.
 */
package oracle.eclipse.tools.adf.dtrt.vcommon.command;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.context.command.IReorderCommand;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectDecorator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Moves a value of a multi-valued property, or without a property the EMF object behind the object within its
 * containing list.
 */
public class EMFReorderCommand extends EMFRecordingCommand<IReorderCommand> implements IReorderCommand {
	/**
	 * -1 unless set; in the containment case it is clamped, so -1 moves the object to the front.
	 */
	private int newIndex = -1;

	public EMFReorderCommand(IOEPEExecutableContext context) {
		super(context);
	}

	@Override
	public IReorderCommand setNewIndex(int newIndex) {
		checkExecuted();
		this.newIndex = newIndex;
		return this;
	}

	@Override
	public int getNewIndex() {
		return newIndex;
	}

	@Override
	public String getLabel() {
		return Messages.bind(Messages.moveCommandLabel, getTargetLabel());
	}

	@Override
	protected void doRun(IProgressMonitor monitor) throws Exception {
		if (getProperty() != null) {
			getMultiValueHandler().reorder(getContext(), getObject(), getValue(), getIndex(), newIndex);
			return;
		}
		Object decorated = BaseObjectDecorator.toDecoratedObject(getObject());
		DTRTUtil.assertTrue(decorated instanceof EObject && ((EObject)decorated).eContainmentFeature() != null &&
			((EObject)decorated).eContainmentFeature().isMany(), Messages.bind(Messages.noObject, getTargetLabel()));
		EObject eObject = (EObject)decorated;
		@SuppressWarnings("unchecked")
		EList<Object> list = (EList<Object>)eObject.eContainer().eGet(eObject.eContainmentFeature());
		// Clamping keeps the target inside the list, e.g. with 4 elements a new index of 9 becomes
		// 3 and -1 becomes 0; move by object finds the object's current position itself, so the
		// index field is not used here.
		list.move(Math.max(0, Math.min(newIndex, list.size() - 1)), eObject);
	}
}
