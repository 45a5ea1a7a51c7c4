package oracle.eclipse.tools.adf.dtrt.util.emf;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommandRunnable;
import oracle.eclipse.tools.adf.dtrt.command.ICommandStack;
import oracle.eclipse.tools.adf.dtrt.command.IRunnableCommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * An edit of the feature of an EMF object: set, add, remove or reorder a value. Execution and redo perform it,
 * undo reverts it.
 */
public abstract class EMFCommandRunnable implements ICommandRunnable {
	/**
	 * @return a command of the context running the runnable for execution, undo and redo
	 */
	public static IRunnableCommand createCommand(IOEPEExecutableContext context, EMFCommandRunnable runnable) {
		IRunnableCommand command = context.createCommand(IRunnableCommand.class);
		command.setExecutionRunnable(runnable.getLabel(), runnable);
		command.setUndoRunnable(runnable);
		command.setRedoRunnable(runnable);
		return command;
	}

	private EObject object;
	private EStructuralFeature structuralFeature;
	private String featureLabel;
	private Object value;
	private boolean valueSet;
	private int valueIndex = -1;
	private List<Object> affectedObjects = new ArrayList<>();
	private boolean disposed;

	public EMFCommandRunnable setObject(EObject object) {
		this.object = object;
		return this;
	}

	public EObject getObject() {
		return object;
	}

	public EMFCommandRunnable setStructuralFeature(EStructuralFeature structuralFeature) {
		return setStructuralFeature(structuralFeature, null);
	}

	/**
	 * @param featureLabel the name of the feature in the command label
	 */
	public EMFCommandRunnable setStructuralFeature(EStructuralFeature structuralFeature, String featureLabel) {
		this.structuralFeature = structuralFeature;
		this.featureLabel = featureLabel;
		return this;
	}

	public EStructuralFeature getStructuralFeature() {
		return structuralFeature;
	}

	public EMFCommandRunnable setValue(Object value) {
		this.value = value;
		this.valueSet = true;
		return this;
	}

	public Object getValue() {
		return value;
	}

	protected boolean isValueSet() {
		return valueSet;
	}

	/**
	 * @param valueIndex the position in a many-valued feature, negative when not given
	 */
	public EMFCommandRunnable setValueIndex(int valueIndex) {
		this.valueIndex = valueIndex;
		return this;
	}

	public int getValueIndex() {
		return valueIndex;
	}

	/**
	 * @return the objects to select after the edit; callers may add to it
	 */
	public List<Object> getAffectedObjects() {
		return affectedObjects;
	}

	/**
	 * @return the label of the feature
	 */
	protected String getFeatureLabel() {
		return featureLabel != null ? featureLabel : structuralFeature != null ? structuralFeature.getName() : ""; //$NON-NLS-1$
	}

	public abstract String getLabel();

	@SuppressWarnings("unchecked")
	protected EList<Object> getList() {
		return (EList<Object>)object.eGet(structuralFeature);
	}

	@Override
	public List<?> run(ICommandStack commandStack, ICommand.CommandOperation operation, IProgressMonitor monitor)
		throws Exception {
		if (object == null || structuralFeature == null) {
			throw new IllegalStateException("No object or feature to edit"); //$NON-NLS-1$
		}
		if (operation == ICommand.CommandOperation.UNDO) {
			undo();
		} else {
			execute();
		}
		return affectedObjects;
	}

	/**
	 * Performs the edit, and remembers what undo needs.
	 */
	protected abstract void execute();

	protected abstract void undo();

	/**
	 * Adds the value to the affected objects.
	 */
	protected void addAffectedObject(Object o) {
		if (o != null && !affectedObjects.contains(o)) {
			affectedObjects.add(o);
		}
	}

	@Override
	public boolean merge(ICommandRunnable commandRunnable) {
		return false;
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("Use run(ICommandStack,CommandOperation,IProgressMonitor) instead"); //$NON-NLS-1$
	}

	@Override
	public void dispose() {
		object = null;
		value = null;
		affectedObjects.clear();
		disposed = true;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}
}
