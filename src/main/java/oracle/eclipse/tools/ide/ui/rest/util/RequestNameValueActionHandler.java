package oracle.eclipse.tools.ide.ui.rest.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.command.IRunnableCommand;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFAddCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFRemoveCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFReorderCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFSetCommandRunnable;
import oracle.eclipse.tools.common.NameValuePair;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.rest.api.APIPackage;
import oracle.eclipse.tools.rest.api.BodyInput;
import oracle.eclipse.tools.rest.api.Metadata;
import oracle.eclipse.tools.rest.api.RedirectionOutput;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.util.OEPEUtil;
import oracle.eclipse.tools.util.common.CommonUtil;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.widgets.Shell;

/**
 * Name-value pair action handler of a {@link Request}.
 */
public class RequestNameValueActionHandler extends
		NameValuePairControl.NameValuePairActionHandler
{
	/**
	 * REST service context.
	 */
	private IRESTServiceContext context;

	/**
	 * Name-value pair structural feature of the {@link Request}.
	 */
	private EStructuralFeature nameValueStructuralFeature;

	/**
	 * {@link Request} object.
	 */
	private Request request;

	/**
	 * Affected object.
	 */
	private Object affectedObject;

	/**
	 * Flag indicating whether the generated action commands should be executed.
	 */
	private boolean executeActionCommand;

	/**
	 * Constructor of the class with a REST service context. It will use the
	 * following default properties.
	 * 
	 * <ul>
	 * <li><code>executeActionCommand</code>: false</li>
	 * </ul>
	 * 
	 * @param context
	 *            REST service context.
	 * @param nameValueStructuralFeature
	 *            [Required] Name-value pair structural feature of the
	 *            {@link Request} object.
	 */
	public RequestNameValueActionHandler(IRESTServiceContext context,
			EStructuralFeature nameValueStructuralFeature)
	{
		// The context is required because every EMF command and all metadata lookups go through
		// it; a null fails here rather than later in the handler.
		this.context =
		        Objects.requireNonNull(context);
		// The feature is compared by identity against APIPackage literals throughout, so it picks
		// the titles, candidate lists, label and command target; any other feature yields null
		// titles and no candidates.
		this.nameValueStructuralFeature =
				Objects.requireNonNull(nameValueStructuralFeature);
	}

	@Override
	public void dispose()
	{
		// Release references so a disposed handler does not keep the request model or context
		// reachable; the handler must not be used after this.
		this.context = null;
		this.nameValueStructuralFeature = null;
		this.request = null;
		this.affectedObject = null;
		super.dispose();
	}

	/**
	 * Return the REST service context.
	 * 
	 * @return The REST service context.
	 */
	public final IRESTServiceContext getContext()
	{
		return this.context;
	}

	/**
	 * Return the name-value pair structural feature of the {@link Request}.
	 * 
	 * @return The name-value pair structural feature of the {@link Request}.
	 */
	public final EStructuralFeature getNameValueStructuralFeature()
	{
		return this.nameValueStructuralFeature;
	}

	/**
	 * Set the {@link Request} object.
	 * 
	 * @param request
	 *            The {@link Request} object.
	 * @return This instance for convenience.
	 */
	public final RequestNameValueActionHandler setRequest(Request request)
	{
		// Clears any previous affected object, so a later command carries no stale affected
		// object.
		return setRequest(null, request);
	}

	/**
	 * Set the {@link Request} object.
	 * 
	 * @param affectedObject
	 *            Affected object.
	 * @param request
	 *            The {@link Request} object.
	 * @return This instance for convenience.
	 */
	public final RequestNameValueActionHandler setRequest(
			Object affectedObject, Request request)
	{
		// Set affected object and request and return this instance
		this.affectedObject = affectedObject;
		// Setting the request does not check that it matches the feature; the casts to BodyInput
		// or RedirectionOutput in later lookups depend on the caller pairing them correctly.
		this.request = request;
		return this;
	}

	/**
	 * Return the {@link Request} object.
	 * 
	 * @return The {@link Request} object.
	 */
	public final Request getRequest()
	{
		return this.request;
	}

	/**
	 * Return the affected object.
	 * 
	 * @return The affected object.
	 */
	public Object getAffectedObject()
	{
		// Not final, unlike the other accessors, so a subclass may supply the affected object
		// attached to every executed command.
		return this.affectedObject;
	}

	/**
	 * Set whether the generated action commands should be executed.
	 * 
	 * @param executeActionCommand
	 *            Flag indicating whether the generated action commands
	 *            should be executed.
	 * @return This instance for convenience.
	 */
	public final RequestNameValueActionHandler setExecuteActionCommand(
			boolean executeActionCommand)
	{
		// Set flag and return this instance
		this.executeActionCommand = executeActionCommand;
		return this;
	}

	/**
	 * Return the flag indicating whether the generated action commands
	 * should be executed.
	 * 
	 * @return The flag indicating whether the generated action commands
	 *         should be executed.
	 */
	public final boolean isExecuteActionCommand()
	{
		// Defaults to false, in which case add, set, remove and move change no model and only the
		// control's own list is affected.
		return this.executeActionCommand;
	}

	/**
	 * Return whether the handler should handle body parameters.
	 * 
	 * @return True if the handler should handle body parameters; false
	 *         otherwise.
	 */
	private boolean handleBodyParameters()
	{
		// Check to handle body parameters
		if ((getNameValueStructuralFeature() == APIPackage.Literals.BODY_INPUT__PARAMETERS) &&
				(getRequest() != null) &&
				(getRequest().getInput() instanceof BodyInput) &&
				((BodyInput)getRequest().getInput()).isParametersEnabled())
		{
			// Should handle body parameters
			return true;
		}
		
		// Should not handle body parameters
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 * oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl.NameValuePairActionHandler#
	 * getAddTitle()
	 */
	@Override
	public final String getAddTitle()
	{
		// Get title for the user action
		String title = super.getAddTitle();

		// Check for no title
		if (title == null)
		{
			// Check for header, query parameter or body parameter
			title =
					(getNameValueStructuralFeature() == APIPackage.Literals.REQUEST__HEADERS ?
							Messages.headerAddTitle :
							(getNameValueStructuralFeature() == APIPackage.Literals.REDIRECTION_OUTPUT__HEADERS ?
								Messages.headerAddTitle :
								(getNameValueStructuralFeature() == APIPackage.Literals.REQUEST__QUERY_PARAMETERS ?
										Messages.queryParameterAddTitle :
										(getNameValueStructuralFeature() == APIPackage.Literals.BODY_INPUT__PARAMETERS ?
											Messages.bodyParameterAddTitle :
											null))));
		}

		// Return the title for the user action
		return title;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 * oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl.NameValuePairActionHandler#
	 * getAddMessage()
	 */
	@Override
	public final String getAddMessage()
	{
		// Get message for the user action
		String message = super.getAddMessage();

		// Check for no message
		if (message == null)
		{
			// Check for header, query parameter or body parameter
			message =
					(getNameValueStructuralFeature() == APIPackage.Literals.REQUEST__HEADERS ?
							Messages.headerAddMessage :
							(getNameValueStructuralFeature() == APIPackage.Literals.REDIRECTION_OUTPUT__HEADERS ?
								Messages.headerAddMessage :
								(getNameValueStructuralFeature() == APIPackage.Literals.REQUEST__QUERY_PARAMETERS ?
										Messages.queryParameterAddMessage :
										(getNameValueStructuralFeature() == APIPackage.Literals.BODY_INPUT__PARAMETERS ?
											Messages.bodyParameterAddMessage :
											null))));
		}

		// Return the message for the user action
		return message;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 * oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl.NameValuePairActionHandler#
	 * getEditTitle()
	 */
	@Override
	public final String getEditTitle()
	{
		// Get title for the user action
		String title = super.getEditTitle();

		// Check for no title
		if (title == null)
		{
			// Check for header, query parameter or body parameter
			title =
					(getNameValueStructuralFeature() == APIPackage.Literals.REQUEST__HEADERS ?
							Messages.headerEditTitle :
							(getNameValueStructuralFeature() == APIPackage.Literals.REDIRECTION_OUTPUT__HEADERS ?
								Messages.headerEditTitle :
								(getNameValueStructuralFeature() == APIPackage.Literals.REQUEST__QUERY_PARAMETERS ?
										Messages.queryParameterEditTitle :
										(getNameValueStructuralFeature() == APIPackage.Literals.BODY_INPUT__PARAMETERS ?
											Messages.bodyParameterEditTitle :
											null))));
		}

		// Return the title for the user action
		return title;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 * oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl.NameValuePairActionHandler#
	 * getEditMessage()
	 */
	@Override
	public final String getEditMessage()
	{
		// Get the message of the user action
		String message = super.getEditMessage();
		
		// Return message (falls back to the add message)
		return (message == null ? getAddMessage() : message);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 * oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl.NameValuePairActionHandler#
	 * getAddNames()
	 */
	@Override
	protected Iterable<String> getAddNames()
	{
		// Return iterable of name candidates
		return getNamesOrValues (true);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 * oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl.NameValuePairActionHandler#
	 * getAddValues()
	 */
	@Override
	protected Iterable<String> getAddValues()
	{
		// Return iterable of value candidates
		return getNamesOrValues (false);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 * oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl.NameValuePairActionHandler#
	 * getEditNames()
	 */
	@Override
	protected Iterable<String> getEditNames()
	{
		// Return iterable of name candidates
		return getNamesOrValues (true);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 * oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl.NameValuePairActionHandler#
	 * getEditValues()
	 */
	@Override
	protected Iterable<String> getEditValues()
	{
		// Return iterable of value candidates
		return getNamesOrValues (false);
	}

	/**
	 * Return the iterable of name or value candidates.
	 * 
	 * @param names
	 *            Flag indicating to return names.
	 * @return The iterable of name or value candidates.
	 */
	private Iterable<String> getNamesOrValues (boolean names)
	{
		// Initialize name/value pair list
		List<? extends NameValuePair> nameValuePairs = null;

		// Check to handle body parameters
		boolean handleBodyParameters = handleBodyParameters();

		// Check for a request
		Request request = getRequest();
		// With no request the method returns an empty list, and metadata is not consulted at all.
		if (request != null)
		{
			// Check for header, query parameter or body parameter
			nameValuePairs =
					(getNameValueStructuralFeature() == APIPackage.Literals.REQUEST__HEADERS ?
							request.getHeaders() :
							(getNameValueStructuralFeature() == APIPackage.Literals.REDIRECTION_OUTPUT__HEADERS ?
								((RedirectionOutput)request.getOutput()).getHeaders() :
								(getNameValueStructuralFeature() == APIPackage.Literals.REQUEST__QUERY_PARAMETERS ?
									request.getQueryParameters() :
									(handleBodyParameters ?
											((BodyInput)getRequest().getInput()).getParameters() :
											null))));
		}

		// Check for name/value pairs
		if (nameValuePairs != null)
		{
			// Construct name or value set
			Set<String> result = new LinkedHashSet<String>(nameValuePairs.size());

			// Get names or values of the name/value pairs
			if (names)
			{
				// Names go into the first collection and values into the second; the other slot is
				// null so only one kind is gathered.
				CommonUtil.collectNamesAndValues (nameValuePairs, result, null);
			}
			else
			{
				// A LinkedHashSet keeps first-seen order and drops duplicates, so existing model
				// entries come before metadata suggestions; for example, existing "Accept" plus
				// metadata "Accept","Host" gives "Accept","Host".
				CommonUtil.collectNamesAndValues (nameValuePairs, null, result);
			}

			// Check for metadata
			Metadata metadata = getContext().getMetadata();
			// Metadata candidates are only added when model pairs exist; a non-matching feature or
			// disabled body parameters leaves the pair list null and skips this too.
			if (metadata != null)
			{
				// Get metadata names or values for the structural feature
				List<String> metadataList =
						(getNameValueStructuralFeature() == APIPackage.Literals.REQUEST__HEADERS ?
								(names ? metadata.getHeaderNames() :
									metadata.getHeaderValues()) :
								(getNameValueStructuralFeature() == APIPackage.Literals.REDIRECTION_OUTPUT__HEADERS ?
									(names ? metadata.getHeaderNames() :
										metadata.getHeaderValues()) :
									(getNameValueStructuralFeature() == APIPackage.Literals.REQUEST__QUERY_PARAMETERS ?
											(names ? metadata.getQueryParameterNames() :
												metadata.getQueryParameterValues()) :
										(handleBodyParameters ?
											(names ? metadata.getBodyParameterNames() :
											metadata.getBodyParameterValues()) :
											null))));
	
				// Check for metadata list
				if (metadataList != null)
				{
					// Add metadata list data
					result.addAll (metadataList);
				}
			}

			// Return the name or value set
			return result;
		}

		// No name or value candidates
		return Collections.emptyList();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 * oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl.NameValuePairActionHandler#
	 * add(org.eclipse.swt.widgets.Shell, oracle.eclipse.tools.common.NameValuePair)
	 */
	@Override
	protected void add(Shell shell, NameValuePair nameValuePair)
	{
		// Check for action commands
		if (isExecuteActionCommand())
		{
			// Get structural feature label
			String structuralFeatureLabel = getStructuralFeatureLabel();
			// The label is null only for an unmatched feature or body parameters that are not
			// enabled, so commands are expected to be issued only for handled features.
			assert(structuralFeatureLabel != null) : getNameValueStructuralFeature();

			// Set EMF add command runnable
			EMFAddCommandRunnable runnable = new EMFAddCommandRunnable();
			// The target object follows the feature: body input for body parameters, the
			// redirection output for redirection headers, otherwise the request itself.
			runnable.setObject(getCommandObject());
			runnable.setStructuralFeature(getNameValueStructuralFeature(), structuralFeatureLabel);
			runnable.setValue(nameValuePair);

			// Execute command
			execute(shell, runnable);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 * oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl.NameValuePairActionHandler#
	 * set(org.eclipse.swt.widgets.Shell,
	 * oracle.eclipse.tools.common.NameValuePair, int)
	 */
	@Override
	protected void set(Shell shell, NameValuePair nameValuePair, int index)
	{
		// Check for action commands
		if (isExecuteActionCommand())
		{
			// Get structural feature label
			String structuralFeatureLabel = getStructuralFeatureLabel();
			// Same precondition as add: the feature must resolve to a label before a command is
			// built.
			assert(structuralFeatureLabel != null) : getNameValueStructuralFeature();

			// Set EMF set command runnable
			EMFSetCommandRunnable runnable = new EMFSetCommandRunnable();
			runnable.setObject(getCommandObject());
			runnable.setStructuralFeature(getNameValueStructuralFeature(), structuralFeatureLabel);
			runnable.setValue(nameValuePair);
			// The index is passed straight through and refers to the position within the feature's
			// list on the command object.
			runnable.setValueIndex(index);

			// Execute command
			execute(shell, runnable);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 * oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl.NameValuePairActionHandler#
	 * remove(org.eclipse.swt.widgets.Shell, java.lang.Iterable)
	 */
	@Override
	protected void remove(Shell shell,
			Iterable<? extends NameValuePair> nameValuePairs)
	{
		// Check for action commands
		if (isExecuteActionCommand())
		{
			// Get structural feature label
			String structuralFeatureLabel = getStructuralFeatureLabel();
			// Same precondition as add: the feature must resolve to a label before a command is
			// built.
			assert(structuralFeatureLabel != null) : getNameValueStructuralFeature();

			// Set EMF remove command runnable
			EMFRemoveCommandRunnable runnable = new EMFRemoveCommandRunnable();
			runnable.setObject(getCommandObject());
			runnable.setStructuralFeature(getNameValueStructuralFeature(), structuralFeatureLabel);
			// All selected pairs are removed by one command rather than one command per pair.
			runnable.setValues(OEPEUtil.toList(nameValuePairs).toArray());

			// Execute command
			execute(shell, runnable);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl.NameValuePairActionHandler#
	 * move(org.eclipse.swt.widgets.Shell, int, boolean)
	 */
	@Override
	protected void move(Shell shell, int index, boolean up)
	{
		// Check for action commands
		if (isExecuteActionCommand())
		{
			// Get structural feature label
			String structuralFeatureLabel = getStructuralFeatureLabel();
			// Same precondition as add: the feature must resolve to a label before a command is
			// built.
			assert(structuralFeatureLabel != null) : getNameValueStructuralFeature();
	
			// Set EMF reorder command runnable
			// Note: The new index is a special marker value for moving up or down
			EMFReorderCommandRunnable runnable = new EMFReorderCommandRunnable();
			runnable.setObject(getCommandObject());
			runnable.setStructuralFeature(getNameValueStructuralFeature(), structuralFeatureLabel);
			runnable.setValueIndex(index);
			// Negative new indexes are not positions; MOVE_UP and MOVE_DOWN leave the runnable to
			// compute the target.
			runnable.setValueNewIndex(up ? EMFReorderCommandRunnable.MOVE_UP : EMFReorderCommandRunnable.MOVE_DOWN);
	
			// Execute command
			execute(shell, runnable);
		}
	}

	/**
	 * Return the EObject for the EMF command.
	 * 
	 * @return The EObject for the EMF command.
	 */
	private EObject getCommandObject()
	{
		// Return body input, redirection output or request
		return (getNameValueStructuralFeature() == APIPackage.Literals.BODY_INPUT__PARAMETERS ? (EObject)getRequest().getInput() :
			(getNameValueStructuralFeature() == APIPackage.Literals.REDIRECTION_OUTPUT__HEADERS ? (EObject)getRequest().getOutput() :
				getRequest()));
	}

	/**
	 * Return the name-value pair structural feature label.
	 * 
	 * @return The name-value pair structural feature label.
	 */
	private String getStructuralFeatureLabel()
	{
		// Check for header, query parameter or body parameter
		return (getNameValueStructuralFeature() == APIPackage.Literals.REQUEST__HEADERS ? Messages.header :
			(getNameValueStructuralFeature() == APIPackage.Literals.REDIRECTION_OUTPUT__HEADERS ? Messages.header :
				(getNameValueStructuralFeature() == APIPackage.Literals.REQUEST__QUERY_PARAMETERS ? Messages.queryParameter :
					(handleBodyParameters() ? Messages.bodyParameter :
						null))));
	}

	/**
	 * Execute the EMF command runnable.
	 * 
	 * @param shell
	 *            The shell.
	 * @param emfCommandRunnable
	 *            The EMF command runnable.
	 */
	private void execute(Shell shell, EMFCommandRunnable emfCommandRunnable)
	{
		// Assert should execute action commands
		assert(isExecuteActionCommand());

		// Check for affected object
		if (getAffectedObject() != null)
		{
			// Add affected object to runnable
			emfCommandRunnable.getAffectedObjects().add (
					getAffectedObject());
		}

		// Create command from the REST service context and EMF runnable
		IRunnableCommand command =
				EMFCommandRunnable.createCommand(getContext(), emfCommandRunnable);

		// Set the command on the REST service context
		getContext().setExecuteCommand (command);

		// Execute command without progress monitor dialog
		DTRTUIUtil.executeWithoutProgressMonitorDialog(
				shell, getContext(), null);
	}
}
