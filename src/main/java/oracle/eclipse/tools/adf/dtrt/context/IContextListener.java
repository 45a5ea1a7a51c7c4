package oracle.eclipse.tools.adf.dtrt.context;

import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;

/**
 * Notified of the changes of a context. A listener that also implements
 * {@link IOEPEExecutableContext.IContextSaveParticipant} takes part in the saves of the context.
 *
 * @see oracle.eclipse.tools.adf.dtrt.util.ExecutableContextAdapter
 */
public interface IContextListener {
	/**
	 * The resources behind the context changed outside of it; the listener may {@link IOEPEContext#reset reset} it.
	 */
	void handleReversibleExternalChange(IOEPEContext context);

	/**
	 * Objects of the context became invalid through an outside change.
	 */
	void handleExternalChange(IOEPEContext context, Set<? extends IObject> invalidObjects);

	void handleSave(IOEPEExecutableContext context, IOEPEExecutableContext.ISaveSummary saveSummary);

	/**
	 * Called before the context executes, undoes or redoes the command.
	 *
	 * @return <code>false</code> to veto the operation
	 */
	boolean handlePreCommandOperation(IOEPEExecutableContext context, ICommand command);

	/**
	 * Called after the context executed, undid or redid the command (see {@link ICommand#getLastOperation()}).
	 */
	void handleCommand(IOEPEExecutableContext context, ICommand command);
}
