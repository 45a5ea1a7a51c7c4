/*
 * Shows and edits the query parameters of a Request inside a BaseObjectViewer, using a
 * QueryParameterControl driven by a QueryParameterActionHandler. doCreateControl builds the
 * control and handler, and doRefresh hands the current objects to the handler and the parameter
 * list to the control. getControl(ICommand) maps an undo/redo command back to the list's control
 * and also records the list index it touched. The next doRefresh selects that index once and then
 * forgets it, so getControl must run before doRefresh for the selection to follow the command.
 */
package oracle.eclipse.tools.ide.ui.rest.util;

import java.util.Iterator;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommandDecorator;
import oracle.eclipse.tools.adf.dtrt.command.IRunnableCommand;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFReorderCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.RunnableCommandImpl;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.rest.api.APIPackage;
import oracle.eclipse.tools.rest.api.QueryParameter;
import oracle.eclipse.tools.rest.api.Request;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 *  The {@code QueryParameterViewer} is the viewer for viewing and editing a list of Request 
 *  Query Parameters.
 */
public class QueryParameterViewer extends BaseObjectViewer<Request> {
	
   /**
    *  The query parameter control.
    */
	private QueryParameterControl queryParameterControl;
	
	/**
	 *  The action handler.
	 */
	private QueryParameterActionHandler handler;
	
	/**
	 *  The refresh index.
	 */
	private int refreshIndex = -1;
	
	/**
	 *  Creates a new {@code QueryParameterViewer}.
	 *  
	 *  @param context The REST management context for the object page viewer.
	 */
	public QueryParameterViewer(IRESTServiceContext context) {
		super(context);
	}
	
	/**
	 * The control is disposed before the handler, then the superclass.
	 */
	@Override
	protected void dispose() {
		 if(queryParameterControl != null) {
			 queryParameterControl.dispose();
			 queryParameterControl = null;
		 }
		 
		 if(this.handler != null) {
			 this.handler.dispose();
			 this.handler = null;
		 }
		 super.dispose();
	}
	
	/* (non-Javadoc)
	 *	@see oracle.eclipse.tools.ide.ui.rest.util.BaseObjectViewer#doCreateControl(IManagedForm, FormToolkit, Composite)
	 */
	@Override
	protected Control doCreateControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
		// The viewer's context goes to both the control and the handler.
		queryParameterControl = new QueryParameterControl(getContext(), parent, SWT.NONE);
		handler = new QueryParameterActionHandler(getContext());
		// Without a handler the control ignores every viewer action.
		queryParameterControl.setActionHandler(handler);
		return queryParameterControl;
	}
	
	/* (non-Javadoc)
	 *	@see oracle.eclipse.tools.ide.ui.rest.util.BaseObjectViewer#doRefresh()
	 */
	@Override
	protected void doRefresh() {
		// The handler is updated before the list is shown, so actions fired afterwards work on the
		// current request.
		this.handler.setRequest(getAffectedObject(), getInput());
		// Passing the same list instance as before only refreshes the viewer, through the identity
		// check in setInput.
		queryParameterControl.setInput(getInput().getQueryParameters());
		queryParameterControl.getVariableViewer().refresh();
		// A non-negative index was left by getControl(ICommand); for example, a reorder that moved
		// a parameter to position 2 selects getQueryParameters().get(2) here. An index past the end,
		// as the undo of an add leaves, selects nothing.
		if (refreshIndex >= 0) {
			if (refreshIndex < getInput().getQueryParameters().size()) {
				queryParameterControl.setSelection(new StructuredSelection(getInput().getQueryParameters().get(refreshIndex)));
			}
			// Reset so later refreshes leave the user's selection alone.
			refreshIndex = -1;
		}
	}
	
	/**
	 *  Returns the control for the specified command.
	 *  
	 *  @param command The {@link ICommand} encapsulating the undo/redoable operation. May
	 *                 be {@code null}.
	 *  @return The {@link Control} from which the specified command operates that. If
	 *          the specified {@code ICommand} is {@code null}, or does not apply to
	 *          this viewer, then {@code null} is returned.
	 *  @see #getControl(EStructuralFeature)
	 */
	public Control getControl(ICommand command) {
		// A null or unrelated command gives a null feature and so a null control, which leaves
		// refreshIndex unchanged.
		Control control = getControl(getStructuralFeature(command));
		if (control != null && command instanceof RunnableCommandImpl) {
			RunnableCommandImpl runableCommand = (RunnableCommandImpl)command;
			// The reorder runnable is tested first so its new index wins; otherwise the plain
			// value index of the EMF command is used.
			if (runableCommand.getExecutionRunnable() instanceof EMFReorderCommandRunnable) {
				refreshIndex = ((EMFReorderCommandRunnable)runableCommand.getExecutionRunnable()).getValueNewIndex();
			} else if (runableCommand.getExecutionRunnable() instanceof EMFCommandRunnable) {
				refreshIndex = ((EMFCommandRunnable)runableCommand.getExecutionRunnable()).getValueIndex();
			}
			 
		}
		return control;
	}
	
	/**
	 *  Returns the structural feature (i.e., property) for the specified command.
	 *  
	 *  @param command The {@link ICommand} that should produce an undo/redoable result.
	 *                 May be {@code null}.
	 *  @return The structural feature for the specified command. If the given command
	 *          is {@code null}, or does not exist within this viewer, then {@code null}. 
	 */
	private EStructuralFeature getStructuralFeature(ICommand command) {
		// With no input the command itself is not examined, though a decorator is still unwrapped
		// at the end.
		if(getInput() != null) {
			
			if(command instanceof IRunnableCommand) {
				Runnable runnable = ((IRunnableCommand)command).getExecutionRunnable();
				if(runnable instanceof EMFCommandRunnable) {
					EMFCommandRunnable emfCommandRunnable = (EMFCommandRunnable)runnable;
					boolean isQueryParameter = false;
					// Stops at the first QueryParameter among the affected objects; one is enough
					// to treat the command as a query parameter change.
					for(Iterator<?> iterator = emfCommandRunnable.getAffectedObjects().iterator(); iterator.hasNext() && isQueryParameter == false;) {
						Object object = iterator.next();
						if(object instanceof QueryParameter) {
							isQueryParameter = true;
							break;
						}
					}
					
					if(isQueryParameter) {
						EStructuralFeature structuralFeature = emfCommandRunnable.getStructuralFeature();
						if(structuralFeature != null) {
							// The feature is returned only when this viewer has a control for it,
							// which holds only for the request's query parameter list.
							Control control = getControl(structuralFeature);
							if(control != null) {
								return structuralFeature;
							}
						}
					}
				}
			}
		}
		
		// Decorated commands are unwrapped recursively until an inner command matches or a
		// non-decorator is reached, which gives null.
		return command instanceof ICommandDecorator ? getStructuralFeature(((ICommandDecorator)command).getDecoratedCommand()) : null;
	}
	
	/**
	 *  Returns the {@code Control} for the specified {@link EStructuralFeature} associated with
	 *  this {@code QueryParameterViewer}.
	 *  
	 *  @param structuralFeature The {@code EStructuralFeature} for which to return the associated
	 *                           {@code Control}. May be {@code null}.
	 *  @return The {@code Control} from which the specified {@code EStructuralFeature} operates. If
	 *          the {@code EStructuralFeature} is {@code null}, or does not apply to this
	 *          viewer, then {@code null} is returned.
	 */
	private Control getControl(EStructuralFeature structuralFeature) {
		// Compared by identity with the EMF literal; the first child is the parameter list's
		// control, since QueryParameterControl creates it before its variable section.
		return structuralFeature == APIPackage.Literals.REQUEST__QUERY_PARAMETERS ? this.queryParameterControl.getChildren()[0] : null;
	}
	
}
