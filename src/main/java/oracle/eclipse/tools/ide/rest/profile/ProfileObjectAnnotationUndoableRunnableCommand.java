/*
 * Keeps a profile object's annotation, and the entry for one property inside it, in step with a
 * new property value. One runnable serves as the execute, undo and redo step. The position decides
 * which handler it calls: BEFORE adds the annotation and entry when the new value needs them, and
 * AFTER clears the entry when it is no longer needed, removing the annotation if that leaves it
 * empty. Two flags record exactly what was changed, so undo reverses only that and then resets
 * them.
 */
package oracle.eclipse.tools.ide.rest.profile;

import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommandRunnable;
import oracle.eclipse.tools.adf.dtrt.command.ICommandStack;
import oracle.eclipse.tools.adf.dtrt.command.IUndoableRunnableCommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.CommandImpl;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.RunnableCommandImpl;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectDecorator;
import oracle.eclipse.tools.common.Annotation;
import oracle.eclipse.tools.rest.profile.BaseProfileObject;
import oracle.eclipse.tools.rest.profile.IAnnotationProperty;
import oracle.eclipse.tools.util.ProgressMonitorUtil;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProfileObjectAnnotationUndoableRunnableCommand<T extends BaseProfileObject<?>, O> extends RunnableCommandImpl implements
		IUndoableRunnableCommand {

	private Position position;
	private T object;
	private O newValue;
	/**
	 * Set when this command created or removed the whole profile annotation.
	 */
	private boolean annotationManipulated;
	/**
	 * Set when this command added or cleared the property's entry in the annotation.
	 */
	private boolean annotationPropertyEntryManipulated;

	private CommandRunnable runnable;
	
	public enum Position {
		BEFORE,
		AFTER
	}

	private IProfileObjectProperty profileOjectProperty;

	/**
	 * Only the three-argument run does work. merge returning false keeps each command separate on
	 * the stack.
	 */
	private class CommandRunnable implements ICommandRunnable {

		@Override
		public boolean merge(ICommandRunnable commandRunnable) {
			return false;
		}

		@Override
		public void dispose() {
		}

		@Override
		public boolean isDisposed() {
			return false;
		}

		@Override
		public void run() {
		}

		@Override
		public List<?> run(ICommandStack commandStack, CommandOperation operation, IProgressMonitor monitor) throws Exception {
			// Works out which operation is being performed, so that one runnable can tell undo
			// apart from execute or redo.
			CommandOperation nextOperation = CommandOperation.nextOperation(ProfileObjectAnnotationUndoableRunnableCommand.this);
			assert (nextOperation != null);
			ProgressMonitorUtil.beginTask(monitor, 2);
			if (position == Position.BEFORE)
				handleBeforeExecution(nextOperation, monitor);
			else        	
				handleAfterExecution(nextOperation, monitor);
			// Returns null after an undo and an empty list otherwise.
			return (nextOperation == CommandOperation.UNDO) ? null : Collections.emptyList();
		}

	}
	
	/**
	 * The same runnable is registered for execute, undo and redo. oldValue and command are not
	 * kept.
	 */
	public ProfileObjectAnnotationUndoableRunnableCommand(IProfileObjectProperty profileOjectProperty, Position position,
			IOEPEExecutableContext context, CommandImpl command, T object, O oldValue, O newValue) {
		super(context);
		this.profileOjectProperty = profileOjectProperty;
		this.position = position;
		this.object = object;
		this.newValue = newValue;
		runnable = new CommandRunnable();
		this.setRunnable("ProfileObjectAnnotationUndoableRunnableCommand", runnable);
		this.setUndoRunnable(runnable);
		this.setRedoRunnable(runnable);
	}

	/**
	 * Clears references and disposes the runnable once. The null check stops a second call from
	 * failing.
	 */
	@Override
	public void dispose() {
		profileOjectProperty = null;
		position = null;
		object = null;
		newValue = null;
		if (runnable != null) {
			runnable.dispose();
			runnable = null;
		}
		super.dispose();
	}

	@Override
	public IOEPEExecutableContext getCommandStack() {
		return (IOEPEExecutableContext) super.getCommandStack();
	}

	@SuppressWarnings("unchecked")
	private IAnnotationProperty<T, O> getAnnotationProperty() {
		return (IAnnotationProperty<T, O>) profileOjectProperty.getProfileObjectAnnotationProperty();
	}

	/**
	 * A plain Runnable given as the main step is stored as the execution runnable, and this
	 * command is returned for chaining.
	 */
	@Override
	public IUndoableRunnableCommand setRunnable(String label, java.lang.Runnable runnable) {
		this.setExecutionRunnable(label, runnable);
		return this;
	}

	private void handleBeforeExecution(ICommand.CommandOperation operation,
			IProgressMonitor monitor) {
		// Undoes the BEFORE step in reverse: first the entry is cleared, then the annotation that
		// held it is removed.
		if (operation == ICommand.CommandOperation.UNDO) {
			if (annotationPropertyEntryManipulated) {
				object.getProfileObjectModelHandler().handleClearAnnotationPropertyEntry(object, getAnnotationProperty());
				annotationPropertyEntryManipulated = false;
			}
			if (annotationManipulated) {
				object.getProfileObjectModelHandler().handleRemoveProfileAnnotation(object);
				annotationManipulated = false;
			}
		} else {
			// Acts only when the unwrapped new value needs an entry and none exists yet. If the
			// annotation is missing it is created first, because the entry lives inside it; the
			// result is both flags set.
			if (getAnnotationProperty().needsAnnotationPropertyEntry(object, getDecoratedValue(object, newValue)) 
					&& (!getAnnotationProperty().hasAnnotationPropertyEntry(object))) {
				if (!object.hasProfileAnnotation()) {
					object.getProfileObjectModelHandler().handleCreateProfileAnnotation(object);
					annotationManipulated = true;
				}
				object.getProfileObjectModelHandler().handleAddAnnotationPropertyEntry(object, getAnnotationProperty());
				annotationPropertyEntryManipulated = true;
			}
		}
	}

	private void handleAfterExecution(ICommand.CommandOperation operation,
			IProgressMonitor monitor) {
		if (operation == ICommand.CommandOperation.UNDO) {
			// Restores what the execute step removed, in reverse order: the annotation first, then
			// the entry in it. The flags are reset so that a repeated undo does nothing.
			if (annotationManipulated) {
				object.getProfileObjectModelHandler().handleCreateProfileAnnotation(object);
				annotationManipulated = false;
			}
			if (annotationPropertyEntryManipulated) {
				object.getProfileObjectModelHandler().handleAddAnnotationPropertyEntry(object, getAnnotationProperty());
				annotationPropertyEntryManipulated = false;
			}
		} else {
			// With no annotation there is no entry to clear, so nothing happens.
			Annotation anno = object.getProfileAnotation();
			if ((anno != null) && (!getAnnotationProperty().needsAnnotationPropertyEntry(object, getDecoratedValue(object, newValue)))
					&& (getAnnotationProperty().hasAnnotationPropertyEntry(object))) {
				object.getProfileObjectModelHandler().handleClearAnnotationPropertyEntry(object, getAnnotationProperty());
				annotationPropertyEntryManipulated = true;
				// The annotation is removed only if clearing the entry left its contents, nested
				// annotations, details and reference map all empty.
				if (isEmpty(anno)) {
					object.getProfileObjectModelHandler().handleRemoveProfileAnnotation(object);
					annotationManipulated = true;
				}
			}
		}
	}
	
	private boolean isEmpty(Annotation annotation) {
		if (annotation.getContents().isEmpty()
				&& annotation.getAnnotations().isEmpty()
				&& annotation.getDetails().isEmpty()
				&& annotation.getReferenceMap().isEmpty())
			return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	private O getDecoratedValue(T profileObject, O value) {
		if (value instanceof BaseObjectDecorator<?>)
			return (O) ((BaseObjectDecorator<?>) value).getDecoratedObject();
		else
			return value;
	}
}
