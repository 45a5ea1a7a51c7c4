package oracle.eclipse.tools.adf.dtrt.context;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommandStack;
import oracle.eclipse.tools.adf.dtrt.vcommon.context.IContextValidator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A context whose model is changed through commands, with undo, redo and save.
 */
public interface IOEPEExecutableContext extends IOEPEContext, ICommandStack {
	/**
	 * Takes part in the saves of a context.
	 */
	interface IContextSaveParticipant {
		/**
		 * @return the resources the participant writes; they are locked and checked for read-only status
		 */
		Collection<? extends IResource> getResources(IOEPEExecutableContext context);

		/**
		 * @return run in the save's workspace operation before the model is written, can be <code>null</code>
		 */
		IWorkspaceRunnable getWorkspaceRunnable(IOEPEExecutableContext context);
	}

	/**
	 * The files a save created, deleted and changed.
	 */
	interface ISaveSummary {
		Set<IFile> getCreatedFiles();

		Set<IFile> getDeletedFiles();

		Set<IFile> getChangedFiles();
	}

	/**
	 * @return a new command of the type, or <code>null</code> if the type is not supported
	 */
	<C extends ICommand> C createCommand(Class<C> type);

	/**
	 * Sets the command the next {@link #execute(IProgressMonitor)} runs.
	 *
	 * @return this context
	 */
	IOEPEExecutableContext setExecuteCommand(ICommand command);

	/**
	 * Runs the command set by {@link #setExecuteCommand(ICommand)} and puts it on the undo stack.
	 */
	void execute(IProgressMonitor monitor) throws CoreException, InterruptedException;

	boolean canUndo();

	boolean canRedo();

	/**
	 * @return the command the next undo reverts, or <code>null</code>
	 */
	ICommand getUndoCommand();

	/**
	 * @return the command the next redo runs again, or <code>null</code>
	 */
	ICommand getRedoCommand();

	void undo(IProgressMonitor monitor) throws CoreException, InterruptedException;

	void redo(IProgressMonitor monitor) throws CoreException, InterruptedException;

	boolean needsSaving();

	ISaveSummary save(IProgressMonitor monitor) throws CoreException, InterruptedException;

	/**
	 * @return a new set of the files with unsaved changes
	 */
	Set<IFile> computeAffectedFiles(IProgressMonitor monitor) throws InterruptedException, CoreException;

	/**
	 * @return the other contexts that have unsaved changes in files of this context, with those files
	 */
	Map<? extends IOEPEExecutableContext, List<? extends IFile>> getConflictingFiles(
		Collection<? extends IOEPEContext> contexts, IProgressMonitor monitor) throws InterruptedException, CoreException;

	IContextValidator getValidator();
}
