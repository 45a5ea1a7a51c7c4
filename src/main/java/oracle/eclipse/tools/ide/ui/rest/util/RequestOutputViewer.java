package oracle.eclipse.tools.ide.ui.rest.util;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommandDecorator;
import oracle.eclipse.tools.adf.dtrt.command.IRunnableCommand;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFSetCommandRunnable;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.rest.api.APIFactory;
import oracle.eclipse.tools.rest.api.APIPackage;
import oracle.eclipse.tools.rest.api.RedirectionOutput;
import oracle.eclipse.tools.rest.api.RepresentationOutput;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.RequestOutput;
import oracle.eclipse.tools.rest.api.RequestOutputType;
import oracle.eclipse.tools.util.rest.api.APIUtil;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.PageBook;

/**
 * {@link RequestOutput} viewer.
 */
public final class RequestOutputViewer extends BaseObjectViewer<Request>
{
	/**
	 * {@link RequestOutputType} combo viewer.
	 */
	private EnumerationComboViewer<RequestOutputType> outputTypeComboViewer;

	/**
	 * Output page book.
	 */
	private PageBook outputPageBook;

	/**
	 * {@link RequestOutputType} to output control map.
	 */
	private Map<RequestOutputType, Control> outputTypeControlMap;

	/**
	 * {@link RepresentationOutput} viewer.
	 */
	private RepresentationViewer representationViewer;

	/**
	 * {@link RedirectionOutput} viewer.
	 */
	private RedirectionOutputViewer redirectionViewer;

	/**
	 * Set of unsupported request output types.
	 */
	private Set<RequestOutputType> unsupportedTypes;

	/**
	 * Constructor of the class.
	 * 
	 * @param context
	 *            REST service context.
	 */
	public RequestOutputViewer(IRESTServiceContext context)
	{
		// Output type controls are created later, in doCreateControl; refresh and selection
		// handling rely on those fields being set first.
		super (context);
	}

	@Override
	protected void dispose()
	{
		// Child viewers are only dereferenced here, not disposed; their controls belong to the
		// page book.
		this.outputTypeComboViewer = null;
		this.outputPageBook = null;
		if (this.outputTypeControlMap != null)
		{
			this.outputTypeControlMap.clear();
			this.outputTypeControlMap = null;
		}
		this.representationViewer = null;
		this.redirectionViewer = null;
		if (this.unsupportedTypes != null)
		{
			this.unsupportedTypes.clear();
			// Clearing the set here means every output type counts as supported again if the
			// viewer were reused.
			this.unsupportedTypes = null;
		}
		
		super.dispose();
	}

	/**
	 * Add an unsupported request output type.
	 * 
	 * @param requestOutputType
	 *            An unsupported request output type.
	 * @return This instance for convenience.
	 */
	public RequestOutputViewer addUnsupportedRequestOutputType (
			RequestOutputType requestOutputType)
	{
		// Check for unsupported request output type
		if (requestOutputType != null)
		{
			// Check for no set of unsupported types
			if (this.unsupportedTypes == null)
			{
				// Create set of unsupported types
				this.unsupportedTypes =
						new HashSet<RequestOutputType>(RequestOutputType.VALUES.size());
			}

			// Add unsupported request output type
			this.unsupportedTypes.add (requestOutputType);
		}

		// Return this instance for convenience
		return this;
	}

	/**
	 * Remove an unsupported request output type.
	 * 
	 * @param requestOutputType
	 *            The unsupported request output type to be removed.
	 * @return This instance for convenience.
	 */
	public RequestOutputViewer removeUnsupportedRequestOutputType (
			RequestOutputType requestOutputType)
	{
		// Check for set of unsupported types
		if (this.unsupportedTypes != null)
		{
			// Remove unsupported request output type
			if (this.unsupportedTypes.remove (requestOutputType))
			{
				// Check for empty set of unsupported types
				if (this.unsupportedTypes.isEmpty())
				{
					// Remove set of unsupported types
					this.unsupportedTypes = null;
				}
			}
		}

		// Return this instance for convenience
		return this;
	}

	/**
	 * Return whether the specified request output type is supported.
	 * 
	 * @param requestOutputType
	 *            A request output type.
	 * @return True if the specified request output type is supported; false
	 *         otherwise.
	 */
	public boolean isSupportedRequestOutputType (
			RequestOutputType requestOutputType)
	{
		// Check for unsupported request output type
		if ((requestOutputType == null) ||
				(this.unsupportedTypes != null && this.unsupportedTypes.contains(requestOutputType)))
		{
			// A null type is never supported, so refresh falls back to the no-output page.
			return false;
		}

		// Request output type is supported
		return true;
	}

	@Override
	protected Control doCreateControl(IManagedForm managedForm,
			FormToolkit toolkit, Composite parent)
	{
		// Initialize layout of the parent
		Composite composite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().applyTo (composite);

		// Initialize layout of the type controls
		Composite typeComposite = toolkit.createComposite(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(typeComposite);
		DTRTUIUtil.applyGrabHorizontallyGridData(typeComposite);

		// Construct request output type string provider
		Function<RequestOutputType, String> stringProvider = new Function<RequestOutputType, String>() {
			@Override
			public String apply(RequestOutputType t)
			{
				return APIUtil.getLocalizedName(t);
			}
		};

		// Construct request output type supported predicate
		Predicate<RequestOutputType> supportedPredicate = new Predicate<RequestOutputType>() {

			@Override
			public boolean test(RequestOutputType t)
			{
				return RequestOutputViewer.this.isSupportedRequestOutputType(t);
			}
		};

		// Create type label and combo viewer
		DTRTUIUtil.createSectionLabel(toolkit, typeComposite, Messages.typeLabel);
		this.outputTypeComboViewer =
				new EnumerationComboViewer<RequestOutputType>(RequestOutputType.class,
																stringProvider,
																supportedPredicate);
		// Read-only so only enumeration constants passing the supported predicate can be chosen.
		CCombo outputTypeCombo = this.outputTypeComboViewer.createCCombo(typeComposite, SWT.READ_ONLY | SWT.BORDER);
		DTRTUIUtil.applyGrabHorizontallyGridData(outputTypeCombo);

		// Create the output page book
		this.outputPageBook = new PageBook(composite, SWT.NONE);
		DTRTUIUtil.applyGrabAllGridData (this.outputPageBook);
		toolkit.adapt (this.outputPageBook);
		this.outputTypeControlMap =
				new EnumMap<RequestOutputType, Control>(RequestOutputType.class);

		// Add no-output control for request output type none
		this.outputTypeControlMap.put(RequestOutputType.NONE,
				toolkit.createComposite (this.outputPageBook, SWT.NONE));

		// Create representation output control
		Control control = createRepresentationOutputControl(managedForm, toolkit, this.outputPageBook);
		// Both output viewers are always created so refresh can clear their input, but an
		// unsupported type gets no page mapping.
		if (isSupportedRequestOutputType(RequestOutputType.REPRESENTATION))
		{
			// Add representation output control for request output type representation
			this.outputTypeControlMap.put(RequestOutputType.REPRESENTATION,
															control);
		}

		// Create redirection output control
		control = createRedirectionOutputControl(managedForm, toolkit, this.outputPageBook);
		if (isSupportedRequestOutputType(RequestOutputType.REDIRECTION))
		{
			// Add redirection output control for request output type redirection
			this.outputTypeControlMap.put(RequestOutputType.REDIRECTION,
															control);

		}

		// Add output type combo selection listener
		outputTypeCombo.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				// Selection turns straight into a model change through handleOutputType; the page
				// itself changes only on the following refresh.
				handleOutputType();
			}
		});

		// Select the no-output page
		this.outputPageBook.showPage (this.outputTypeControlMap.get(RequestOutputType.NONE));

		// Return the composite
		return composite;
	}

	/**
	 * Create the representation output control.
	 * 
	 * @param managedForm
	 *            The managed form.
	 * @param toolkit
	 *            The form toolkit.
	 * @param parent
	 *            The parent of the representation output control.
	 * @return The representation output control.
	 */
	private Control createRepresentationOutputControl(IManagedForm managedForm,
			FormToolkit toolkit, Composite parent)
	{
		// Construct representation output viewer
		this.representationViewer =
				new RepresentationViewer(getContext());

		// Create control and return it
		return this.representationViewer.createControl(managedForm, toolkit, parent);
	}

	/**
	 * Create the redirection output control.
	 * 
	 * @param managedForm
	 *            The managed form.
	 * @param toolkit
	 *            The form toolkit.
	 * @param parent
	 *            The parent of the redirection output control.
	 * @return The redirection output control.
	 */
	private Control createRedirectionOutputControl(IManagedForm managedForm,
			FormToolkit toolkit, Composite parent)
	{
		// Construct redirection output viewer
		this.redirectionViewer =
				new RedirectionOutputViewer(getContext());

		// Create control and return it
		return this.redirectionViewer.createControl(managedForm, toolkit, parent);
	}

	/**
	 * Assumes doCreateControl has run; the combo, page book and both output viewers are
	 * dereferenced without null checks.
	 */
	@Override
	protected void doRefresh()
	{
		// Get input object
		Request request = getInput();

		// Set request output type to no-output as default
		RequestOutputType type = 
				(request != null && isSupportedRequestOutputType(
						request.getOutputType()) ?
						request.getOutputType() : RequestOutputType.NONE);

		// Select request output type in the combo
		this.outputTypeComboViewer.setEnumConstant (type);

		// Select page for request output type
		this.outputPageBook.showPage(this.outputTypeControlMap.get(type));

		// Check for request output type
		switch (type)
		{
			// A request with an unsupported output type is shown as NONE, so its output is hidden
			// but not changed in the model.
			case NONE: {
				// Clear representation and redirection outputs
				this.representationViewer.setInput (null);
				this.redirectionViewer.setInput (null);
				this.redirectionViewer.setEnabled(false);
				break;
			}
			// The cast relies on the request output type REPRESENTATION meaning the output is a
			// RepresentationOutput.
			case REPRESENTATION: {
				// Set representation output
				this.representationViewer.setInput (getAffectedObject(),
						(RepresentationOutput)request.getOutput());
				this.redirectionViewer.setInput (null);
				this.redirectionViewer.setEnabled(false);
				break;
			}
			// The redirection viewer is enabled only in this case, so its controls stay inactive
			// whenever no redirection output is shown.
			case REDIRECTION: {
				// Set redirection output
				this.representationViewer.setInput (null);
				this.redirectionViewer.setInput (getAffectedObject(),
						(RedirectionOutput)request.getOutput());
				this.redirectionViewer.setEnabled(true);
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Return the control that corresponds to the specified abstract
	 * command.
	 * 
	 * <p>
	 * <b>Note:</b> Decorated commands are unwrapped.
	 * 
	 * @param command
	 *            An abstract command.
	 * @return The control that corresponds to the specified abstract
	 *         command.
	 */
	public Control getControl (ICommand command)
	{
		// Get control for structural feature of the command
		return getControl (getStructuralFeature(command));
	}

	/**
	 * Return the EStructuralFeature, if applicable, for the specified abstract
	 * command.
	 * 
	 * @param command
	 *            An abstract command.
	 * @return the EStructuralFeature, if applicable, for the specified abstract
	 *         command.
	 */
	private EStructuralFeature getStructuralFeature(ICommand command)
	{
		// Check for input object and a runnable command
		if (getInput() != null && command instanceof IRunnableCommand)
		{
			// Get the EMF command runnable
			Runnable runnable = ((IRunnableCommand)command).getExecutionRunnable();
			// Only EMF runnables can be tied to a control; other runnable commands fall through to
			// the decorator check.
			if (runnable instanceof EMFCommandRunnable)
			{
				// Cast runnable to EMF command runnable
				EMFCommandRunnable emfCommandRunnable = (EMFCommandRunnable)runnable;

				// Get object from EMF command runnable
				EObject eObject = emfCommandRunnable.getObject();

				// Check for object
				boolean isRequestOutput = false;
				if (eObject != null)
				{
					// Search for a request output container
					EObject object = eObject;
					// Walks up containers so a command on an object nested anywhere inside a
					// request output still matches.
					while (object != null && !isRequestOutput)
					{
						// Check for a request output
						if (object instanceof RequestOutput)
						{
							// Request output found
							isRequestOutput = true;
						}
						else
						{
							// Get container of the object
							object = object.eContainer();
						}
					}

					// Check again for a request output
					if (isRequestOutput)
					{
						// Get the structural feature runnable
						EStructuralFeature structuralFeature = emfCommandRunnable.getStructuralFeature();
						
						// Check for structural feature
						if (structuralFeature != null)
						{
							// If the structural feature has a control,
							// return the structural feature object
							if (getControl(structuralFeature) != null)
							{
								// Return structural feature
								return structuralFeature;
							}
						}
					}
				}
			}
		}

		// Check for a decorator command
		if (command instanceof ICommandDecorator)
		{
			// Get EStructuralFeature for the decorated command
			return getStructuralFeature (((ICommandDecorator)command).getDecoratedCommand());
		}

		// Return null for unknown structural feature
		return null;
	}

	/**
	 * Return the control for the specified structural feature.
	 * 
	 * @param structuralFeature
	 *            A structural feature.
	 * @return The control for the specified structural feature.
	 */
	private Control getControl(EStructuralFeature structuralFeature)
	{
		// If structural feature not null, return the corresponding control
		// for non-primitive properties
		return (structuralFeature != null && this.outputPageBook != null ?
				(structuralFeature == APIPackage.Literals.REQUEST__OUTPUT ? this.outputTypeComboViewer.getCombo() :
					(structuralFeature == APIPackage.Literals.REDIRECTION_OUTPUT__OUTPUT ? this.redirectionViewer.getControl() :
						(structuralFeature == APIPackage.Literals.REQUEST_REPRESENTATION__REPRESENTATIONS ? this.representationViewer.getControl() : null))) : null);
		
	}

	/**
	 * Handle the request output type.
	 */
	protected void handleOutputType()
	{
		// Get request
		Request request = getInput();
		// Without an input the combo change is ignored and no command is issued.
		if (request != null)
		{
			// Get output type
			RequestOutputType outputType = this.outputTypeComboViewer.getEnumConstant();
			// Reselecting the current type does nothing, so an existing output and its contents
			// are not replaced by a new empty one.
			if (outputType != request.getOutputType())
			{
				// Initialize request output
				RequestOutput requestOutput = null;

				// Construct request output based on output type
				if (outputType != null)
				{
					switch (outputType)
					{
						// NONE sets the output to null, removing any existing output from the
						// request.
						case NONE: {
							// Set no request output
							requestOutput = null;
							break;
						}
						case REPRESENTATION: {
							// Set representation request output
							requestOutput =
									APIFactory.eINSTANCE.createRepresentationOutput();
							break;
						}
						// A new redirection output starts with an empty representation output
						// nested inside it.
						case REDIRECTION: {
							// Set redirection request output
							requestOutput =
									APIFactory.eINSTANCE.createRedirectionOutput();
							((RedirectionOutput)requestOutput).setOutput(APIFactory.eINSTANCE.createRepresentationOutput());
							break;
						}
						default: {
							// Unknown output type
							throw new IllegalStateException("Unknown output type: " +
									outputType);
						}
					}
				}

				// Set EMF set command runnable
				EMFSetCommandRunnable runnable = new EMFSetCommandRunnable();
				runnable.setObject (request);
				runnable.setStructuralFeature(APIPackage.Literals.REQUEST__OUTPUT,
						Messages.requestOutputCommandLabel);
				runnable.setValue (requestOutput);

				// Execute the command
				execute(runnable);
			}
		}
	}
}
