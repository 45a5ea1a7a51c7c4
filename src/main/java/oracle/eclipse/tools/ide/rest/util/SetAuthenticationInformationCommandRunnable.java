/*
 * Wraps a change of authentication information as an undoable command step, and one runnable
 * serves execution, undo and redo. Callers set a supplier that reads the current value, a consumer
 * that applies a value, and the new value through the chained setters, then wrap the runnable with
 * createCommand. On execution the current value is captured through the supplier before the new
 * one goes to the consumer, so undo can hand the captured value back later. Dispose drops every
 * reference and marks the runnable disposed.
 */
package oracle.eclipse.tools.ide.rest.util;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommandRunnable;
import oracle.eclipse.tools.adf.dtrt.command.ICommandStack;
import oracle.eclipse.tools.adf.dtrt.command.IRunnableCommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.util.rest.client.security.AuthenticationInformation;

import org.eclipse.core.runtime.IProgressMonitor;

public class SetAuthenticationInformationCommandRunnable
		implements
			ICommandRunnable
{
	/**
	 * Returns null when either argument is null. Otherwise it asks the context for a runnable
	 * command and registers this same runnable for execution, undo and redo, so run must tell them
	 * apart by the operation it receives.
	 */
	public static IRunnableCommand createCommand(final IOEPEExecutableContext executableContext,
			final SetAuthenticationInformationCommandRunnable runnable)
	{
		if (executableContext != null && runnable != null)
		{
			IRunnableCommand command = executableContext
					.createCommand(IRunnableCommand.class);
			command.setExecutionRunnable(runnable.getLabel(), runnable);
			command.setUndoRunnable(runnable);
			command.setRedoRunnable(runnable);
			return command;
		}

		return null;
	}

	@Override
	public void dispose()
	{
		authenticationInformationSupplier = null;
		authenticationInformationConsumer = null;
		newAuthenticationInformation = null;
		oldAuthenticationInformation = null;
		disposed = true;
	}

	@Override
	public boolean isDisposed()
	{
		return disposed;
	}

	public SetAuthenticationInformationCommandRunnable setAuthenticationInformationConsumer(
			Consumer<AuthenticationInformation> authenticationInformationConsumer)
	{
		this.authenticationInformationConsumer = authenticationInformationConsumer;
		return this;
	}

	public Consumer<AuthenticationInformation> getAuthenticationInformationConsumer()
	{
		return this.authenticationInformationConsumer;
	}

	public SetAuthenticationInformationCommandRunnable setAuthenticationInformationSupplier(
			Supplier<AuthenticationInformation> authenticationInformationSupplier)
	{
		this.authenticationInformationSupplier = authenticationInformationSupplier;
		return this;
	}

	public Supplier<AuthenticationInformation> getAuthenticationInformationSupplier()
	{
		return this.authenticationInformationSupplier;
	}

	/**
	 * This value is applied on execution and on redo. It reaches the consumer unchanged, including
	 * null.
	 */
	public SetAuthenticationInformationCommandRunnable setNewAuthenticationInformation(
			AuthenticationInformation newAuthenticationInformation)
	{
		this.newAuthenticationInformation = newAuthenticationInformation;
		return this;
	}

	public AuthenticationInformation getNewAuthenticationInformation()
	{
		return this.newAuthenticationInformation;
	}

	public String getLabel()
	{
		return Messages.setAuthenticationInformation;
	}

	/**
	 * Returning false keeps each authentication change as its own step on the stack.
	 */
	@Override
	public boolean merge(ICommandRunnable command)
	{
		return false;
	}

	/**
	 * Only the three-argument run is supported, because the operation is needed to pick which
	 * value to apply.
	 */
	@Override
	public void run()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Picks the value from the operation, passes it to the consumer, and returns it as the only
	 * element of the result. Example: with the supplier yielding A and the new value B, execution
	 * records A and applies B, undo applies A, and redo applies B again.
	 */
	@Override
	public List<?> run(ICommandStack commandStack, ICommand.CommandOperation commandOperation,
			IProgressMonitor monitor) throws Exception
	{
		final AuthenticationInformation authenticationInformation;
		switch (commandOperation)
		{
			case UNDO :
			{
				authenticationInformation = oldAuthenticationInformation;
				break;
			}
			// Only execution reads the supplier, so a later redo keeps the value captured the
			// first time for the next undo.
			case EXECUTION :
			{
				oldAuthenticationInformation = authenticationInformationSupplier.get();
				// no break; fall-through to REDO.
			}
			case REDO :
			{
				authenticationInformation = newAuthenticationInformation;
				break;
			}
			// Any other operation ends the run with an exception before the consumer is called.
			default :
				throw new IllegalAccessException("Unknown operation");
		}

		authenticationInformationConsumer.accept(authenticationInformation);
		// singletonList accepts null, so a null value gives a one-element list holding null.
		return Collections.singletonList(authenticationInformation);
	}

	private Supplier<AuthenticationInformation> authenticationInformationSupplier;

	private Consumer<AuthenticationInformation> authenticationInformationConsumer;

	/**
	 * This is set only during execution, so it stays null until the first execution.
	 */
	private AuthenticationInformation oldAuthenticationInformation;

	private AuthenticationInformation newAuthenticationInformation;

	private boolean disposed;
}
