/*
 * Wraps a subclass's doRun in an EMF ChangeRecorder attached to the resource set, or the root
 * container, of the model behind the object, so whatever doRun changes is captured in a
 * ChangeDescription. Undo and redo both apply and reverse that description, which flips it each
 * time so it can be applied again in the other direction. Setters chain through the command
 * interface S and are refused once the command has run. A failed doRun has its partial changes
 * reverted and leaves no description, so undo and redo then fail their precondition.
 */
package oracle.eclipse.tools.adf.dtrt.vcommon.command;

import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectDecorator;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IMultiValueHandler;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A command on a property of an object whose changes to the EMF model behind the object are recorded while it
 * executes, and reverted and reapplied for undo and redo.
 *
 * @param <S> the command interface, returned by the setters
 */
public abstract class EMFRecordingCommand<S> extends CommandImpl {
	private IObject object;
	private IObjectProperty property;
	private Object value;
	/**
	 * -1 means no index was given; subclasses pass it unchanged to the multi-value handler.
	 */
	private int index = -1;
	private ChangeDescription changeDescription;

	protected EMFRecordingCommand(IOEPEExecutableContext context) {
		super(context);
	}

	protected IOEPEExecutableContext getContext() {
		return (IOEPEExecutableContext)getCommandStack();
	}

	@SuppressWarnings("unchecked")
	public S setObject(IObject object) {
		checkExecuted();
		this.object = object;
		// The unchecked cast relies on the concrete subclass implementing S, as BasicAddCommand
		// does with IAddCommand.
		return (S)this;
	}

	@SuppressWarnings("unchecked")
	public S setProperty(IObjectProperty property) {
		checkExecuted();
		this.property = property;
		return (S)this;
	}

	@SuppressWarnings("unchecked")
	public S setValue(Object value) {
		checkExecuted();
		this.value = value;
		return (S)this;
	}

	@SuppressWarnings("unchecked")
	public S setIndex(int index) {
		checkExecuted();
		this.index = index;
		return (S)this;
	}

	public IObject getObject() {
		return object;
	}

	public IObjectProperty getProperty() {
		return property;
	}

	public Object getValue() {
		return value;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * @return the label of the property, or else of the object
	 */
	protected String getTargetLabel() {
		return DTRTUtil.getLabel(property != null ? property : object);
	}

	@Override
	protected void assertExecution(MultiStatus multiStatus) throws Exception {
		DTRTUtil.assertTrue(object != null, Messages.bind(Messages.noObject, getLabel()));
	}

	/**
	 * @return the handler of the multi-valued property
	 */
	protected IMultiValueHandler getMultiValueHandler() throws Exception {
		DTRTUtil.assertTrue(property != null && property.isMultiValued() && property.getMultiValueHandler() != null,
			Messages.bind(Messages.notMultiValued, getTargetLabel()));
		return property.getMultiValueHandler();
	}

	/**
	 * Performs the change.
	 */
	protected abstract void doRun(IProgressMonitor monitor) throws Exception;

	/**
	 * @return what to record: the resource set of the model behind the object
	 */
	protected Notifier getRecordedNotifier() {
		// Walks up from the object through its parents until one decorates an EObject, so an
		// object with no EMF object of its own records the model of its nearest such ancestor.
		for (IObject o = object; o != null; o = o.getParent()) {
			Object decorated = BaseObjectDecorator.toDecoratedObject(o);
			if (decorated instanceof EObject) {
				EObject eObject = (EObject)decorated;
				// Recording the whole resource set catches changes to any resource it holds; an
				// object outside a resource set falls back to its root container, which records
				// only that containment tree.
				return eObject.eResource() != null && eObject.eResource().getResourceSet() != null ?
					eObject.eResource().getResourceSet() : EcoreUtil.getRootContainer(eObject);
			}
		}
		// Reached when neither the object nor any of its parents decorates an EObject, including
		// when the object is null.
		throw new IllegalStateException(Messages.bind(Messages.noObject, DTRTUtil.getLabel(object)));
	}

	@Override
	protected void doExecute(IProgressMonitor monitor) throws Exception {
		// A ChangeRecorder built with notifiers starts recording at once, so it is created
		// immediately before doRun.
		ChangeRecorder recorder = new ChangeRecorder(Collections.singleton(getRecordedNotifier()));
		boolean done = false;
		try {
			doRun(monitor);
			done = true;
		} finally {
			// Ending and disposing in finally detaches the recorder's adapters from the model even
			// when doRun throws.
			ChangeDescription changes = recorder.endRecording();
			recorder.dispose();
			// On failure the description is applied to revert the partial changes and is not kept,
			// so changeDescription stays null.
			if (done) {
				changeDescription = changes;
			} else {
				// leave the model as it was
				changes.apply();
			}
		}
	}

	@Override
	protected void assertUndo(MultiStatus multiStatus) throws Exception {
		DTRTUtil.assertTrue(changeDescription != null, Messages.noChanges);
	}

	@Override
	protected void doUndo(IProgressMonitor monitor) throws Exception {
		// applyAndReverse restores the state from before execution and turns the description into
		// one that replays the execution, which doRedo then applies; undo and redo must alternate
		// for each call to find the description in the expected direction.
		changeDescription.applyAndReverse();
	}

	@Override
	protected void assertRedo(MultiStatus multiStatus) throws Exception {
		assertUndo(multiStatus);
	}

	@Override
	protected void doRedo(IProgressMonitor monitor) throws Exception {
		changeDescription.applyAndReverse();
	}

	@Override
	public List<?> getAffectedObjects() {
		// Empty until some operation has completed; after that only the object itself, whatever
		// the property changed.
		return getLastOperation() == null || object == null ? Collections.emptyList() : Collections.singletonList(object);
	}

	@Override
	public EMFRecordingCommand<S> clone() {
		EMFRecordingCommand<S> clone = (EMFRecordingCommand<S>)super.clone();
		// The copy records its own changes when it executes; sharing the description would let
		// both commands flip the same one.
		clone.changeDescription = null;
		return clone;
	}

	@Override
	public void dispose() {
		object = null;
		property = null;
		value = null;
		// Dropping the description means a disposed command keeps no changes to undo or redo.
		changeDescription = null;
		super.dispose();
	}
}
