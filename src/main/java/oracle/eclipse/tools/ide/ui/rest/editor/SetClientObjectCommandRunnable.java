/*
 * Sets, undoes and redoes the change of a REST client page's client object through one command
 * runnable. Each run swaps the page's current object with the one the runnable holds, so one
 * instance serves all three roles. Example: if the page shows A and the runnable holds B, a run
 * leaves the page on B and the runnable holding A, and undo puts A back with B held again. Callers
 * set the page and object through the chained setters, then wrap the runnable with createCommand.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommandRunnable;
import oracle.eclipse.tools.adf.dtrt.command.ICommandStack;
import oracle.eclipse.tools.adf.dtrt.command.IRunnableCommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.rest.client.ClientObject;

import org.eclipse.core.runtime.IProgressMonitor;

final class SetClientObjectCommandRunnable
    implements ICommandRunnable {

    private RESTClientPage clientPage;
    private ClientObject clientObject;
    private boolean disposed;

    /**
     * Returns null when either argument is missing. Otherwise the context creates the command, and
     * this single runnable is registered for execute, undo and redo.
     */
    public static IRunnableCommand createCommand(
        IOEPEExecutableContext context,
        SetClientObjectCommandRunnable
            setClientObjectCommandRunnable) {

        if (context == null || setClientObjectCommandRunnable == null) {
            return null;
        }

        IRunnableCommand command = context.createCommand(IRunnableCommand.class);

        command.setExecutionRunnable(
            Messages.clientObject, setClientObjectCommandRunnable);

        command.setUndoRunnable(
            setClientObjectCommandRunnable);

        command.setRedoRunnable(
            setClientObjectCommandRunnable);

        return command;
    }

    /**
     * Drops both references and marks the runnable disposed.
     */
    public void dispose() {
        clientPage = null;
        clientObject = null;
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public SetClientObjectCommandRunnable setClientPage(
        RESTClientPage clientPage) {

        this.clientPage = clientPage;

        return this;
    }

    public RESTClientPage getClientPage() {
        return clientPage;
    }

    public SetClientObjectCommandRunnable setClientObject(
        ClientObject clientObject) {

        this.clientObject = clientObject;

        return this;
    }

    public ClientObject getClientObject() {
        return clientObject;
    }

    /**
     * Never merges, so each change stays its own undoable step.
     */
    public boolean merge(ICommandRunnable commandRunnable) {
        return false;
    }

    /**
     * Only the command-stack variant below is supported.
     */
    public void run() {
        throw new UnsupportedOperationException();
    }

    /**
     * The stack, operation and monitor arguments are ignored, so the swap is the same for execute,
     * undo and redo. Afterwards the editor switches to the client page. The object now shown is
     * returned as a one-element list, or as an empty list when it is null.
     */
    public List<?> run(
        ICommandStack commandStack,
        ICommand.CommandOperation commandOperation,
        IProgressMonitor progressMonitor)
        throws Exception {

        ClientObject newClientObject = getClientObject();
        ClientObject oldClientObject = getClientPage().getClientObject();

        getClientPage().setClientObject(newClientObject);

        setClientObject(oldClientObject);

        getClientPage().getEditor().setActivePage("RESTClient");

        return newClientObject != null
            ? Collections.singletonList(newClientObject)
            : Collections.emptyList();
    }
}
