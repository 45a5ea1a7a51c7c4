/*
 * Lets the user pick a Request's input type from a combo and edit the chosen input on a matching
 * page of a PageBook. There is an empty page for NONE, a BodyInputViewer for BODY and a
 * RepresentationViewer for REPRESENTATION. Changing the combo runs a command that replaces the
 * request's input with a fresh object of the chosen type. doRefresh then syncs the combo, the page
 * and the child inputs to the model. Types can be marked unsupported; they are left off the combo
 * and shown as NONE. getControl(ICommand) maps a command to the widget that edits the feature it
 * changes.
 */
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
import oracle.eclipse.tools.rest.api.BodyInput;
import oracle.eclipse.tools.rest.api.RepresentationInput;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.RequestInput;
import oracle.eclipse.tools.rest.api.RequestInputType;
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
 * The class <strong>RequestInputViewer</strong> renders the {@link RequestInput} element.
 */
public final class RequestInputViewer extends BaseObjectViewer<Request>
{
  public RequestInputViewer( IRESTServiceContext context )
  {
    super( context );
  }

  @Override
  protected void dispose( )
  {
    // Dispose clears the maps and child references so the widgets can be collected once the base
    // class disposes.
    inputTypeComboViewer = null;
    inputPageBook = null;
    if( inputTypeControlMap != null )
    {
      inputTypeControlMap.clear( );
      inputTypeControlMap = null;
    }
    if( unsupportedTypes != null )
    {
      unsupportedTypes.clear( );
      unsupportedTypes = null;
    }
    bodyInputViewer = null;
    representationViewer = null;
    super.dispose( );
  }

  /**
   * Adds the specified request input type to the list of unsupported types.
   *
   * @param type the request input type
   *
   * @return this request input viewer instance
   */
  public RequestInputViewer addUnsupportedRequestInputType( final RequestInputType type )
  {
    // A null type is ignored. The set is created on first use and sized to the number of enum
    // constants, since it can never hold more.
    if( type != null )
    {
      if( unsupportedTypes == null )
        unsupportedTypes = new HashSet<RequestInputType>( RequestInputType.VALUES.size( ) );
      unsupportedTypes.add( type );
    }
    return this;
  }

  /**
   * Removes the specified request input type from the unsupported types list.
   *
   * @param type the request input type
   *
   * @return this request input viewer instance
   */
  public RequestInputViewer removeUnsupportedRequestInputType( final RequestInputType type )
  {
    // The set is dropped back to null once it empties, which keeps null meaning "every type is
    // supported".
    if( unsupportedTypes != null && unsupportedTypes.remove( type ) && unsupportedTypes.isEmpty( ) )
      unsupportedTypes = null;
    return this;
  }

  /**
   * Returns whether the specified request input type is supported.
   *
   * @param type the request input type
   *
   * @return {@code true} if the request input type is supported; {@code false} otherwise
   */
  public boolean isSupportedRequestInputType( final RequestInputType type )
  {
    // A null type is never supported. For example, with BODY registered as unsupported, BODY gives
    // false while NONE and REPRESENTATION give true.
    return type != null && ( unsupportedTypes == null || !unsupportedTypes.contains( type ) );
  }

  // ======================================================================
  //                             UI handling
  // ======================================================================
  @Override
  protected Control doCreateControl( final IManagedForm managedForm, final FormToolkit toolkit, final Composite parent )
  {
    Composite composite = toolkit.createComposite( parent );
    GridLayoutFactory.fillDefaults( ).applyTo( composite );
    // Input type 
    Composite typeComposite = toolkit.createComposite( composite );
    GridLayoutFactory.fillDefaults( ).numColumns( 2 ).applyTo( typeComposite );
    DTRTUIUtil.applyGrabHorizontallyGridData( typeComposite );
    final Function<RequestInputType, String> stringProvider = new Function<RequestInputType, String>( )
    {
      @Override
      public String apply( final RequestInputType t )
      {
        return APIUtil.getLocalizedName( t );
      }
    };
    // The combo filters its entries through this predicate, which consults unsupportedTypes every
    // time it is evaluated.
    final Predicate<RequestInputType> supportedPredicate = new Predicate<RequestInputType>( )
    {
      @Override
      public boolean test( final RequestInputType t )
      {
        return isSupportedRequestInputType( t );
      }
    };
    DTRTUIUtil.createSectionLabel( toolkit, typeComposite, Messages.typeLabel );
    inputTypeComboViewer = new EnumerationComboViewer<RequestInputType>( RequestInputType.class, stringProvider, supportedPredicate );
    CCombo inputTypeCombo = inputTypeComboViewer.createCCombo( typeComposite, SWT.BORDER | SWT.READ_ONLY );
    DTRTUIUtil.applyGrabHorizontallyGridData( inputTypeCombo );
    // Input
    inputPageBook = new PageBook( composite, SWT.NONE );
    DTRTUIUtil.applyGrabAllGridData( inputPageBook );
    toolkit.adapt( inputPageBook );
    // The page map is built once here, so types must be marked unsupported before the control is
    // created if their pages are to be left out.
    inputTypeControlMap = new EnumMap<RequestInputType, Control>( RequestInputType.class );
    inputTypeControlMap.put( RequestInputType.NONE, toolkit.createComposite( inputPageBook, SWT.NONE ) );
    // Both child viewers are always created, even for unsupported types, because doRefresh and
    // getControl use them without null checks; only their pages are left out of the map.
    Control control = createBodyInputControl( managedForm, toolkit, inputPageBook );
    if( isSupportedRequestInputType( RequestInputType.BODY ) )
      inputTypeControlMap.put( RequestInputType.BODY, control );
    control = createRepresentationInputControl( managedForm, toolkit, inputPageBook );
    if( isSupportedRequestInputType( RequestInputType.REPRESENTATION ) )
      inputTypeControlMap.put( RequestInputType.REPRESENTATION, control );
    // A selection does not switch the page directly; handleInputType changes the model, and the
    // page follows on the next refresh.
    inputTypeCombo.addSelectionListener( new SelectionAdapter( )
    {
      @Override
      public void widgetSelected( final SelectionEvent e )
      {
        handleInputType( );
      }
    } );
    inputPageBook.showPage( inputTypeControlMap.get( RequestInputType.NONE ) );
    return composite;
  }

  /**
   * Creates the body input control.
   *
   * @param managedForm the managed form
   * @param toolkit the form toolkit
   * @param parent the parent composite
   *
   * @return the body input control
   */
  private Control createBodyInputControl( final IManagedForm managedForm, final FormToolkit toolkit, final Composite parent )
  {
    bodyInputViewer = new BodyInputViewer( getContext( ) );
    return bodyInputViewer.createControl( managedForm, toolkit, parent );
  }

  /**
   * Creates the representation input control.
   *
   * @param managedForm the managed form
   * @param toolkit the form toolkit
   * @param parent the parent composite
   *
   * @return the representation input control
   */
  private Control createRepresentationInputControl( final IManagedForm managedForm, final FormToolkit toolkit, final Composite parent )
  {
    representationViewer = new RepresentationViewer( getContext( ) );
    return representationViewer.createControl( managedForm, toolkit, parent );
  }

  @Override
  protected void doRefresh( )
  {
    final Request request = getInput( );
    // An unsupported or missing type falls back to NONE: a request whose type is BODY while BODY
    // is unsupported shows NONE in the combo and the empty page. This also means the map lookup
    // below always finds a page.
    final RequestInputType type = request != null && isSupportedRequestInputType( request.getInputType( ) ) ? request.getInputType( ) : RequestInputType.NONE;
    inputTypeComboViewer.setEnumConstant( type );
    inputPageBook.showPage( inputTypeControlMap.get( type ) );
    switch( type )
    {
      case NONE:
        bodyInputViewer.setInput( null );
        bodyInputViewer.setEnabled( false );
        representationViewer.setInput( null );
        break;
      case REPRESENTATION:
        bodyInputViewer.setInput( null );
        bodyInputViewer.setEnabled( false );
        // When the type is REPRESENTATION the request's input is expected to be a
        // RepresentationInput; any other object would raise a ClassCastException here.
        representationViewer.setInput( getAffectedObject( ), (RepresentationInput)request.getInput( ) );
        break;
      case BODY:
        bodyInputViewer.setInput( getAffectedObject( ), (BodyInput)request.getInput( ) );
        bodyInputViewer.setEnabled( true );
        representationViewer.setInput( null );
        break;
      default:
        break;
    }
  }

  /**
   * Creates the command to clear the specified request's input.
   *
   * @param request the request
   *
   * @return the command; {@code null} if no clear command is required
   */
  public ICommand createClearCommand( final Request request )
  {
    // The command is only built, not executed, and sets REQUEST__INPUT to null. The result is null
    // when there is nothing to clear.
    if( request != null && request.getInput( ) != null )
    {
      final EMFSetCommandRunnable runnable = new EMFSetCommandRunnable( );
      runnable.setObject( request );
      runnable.setStructuralFeature( APIPackage.Literals.REQUEST__INPUT );
      runnable.setValue( null );
      return EMFCommandRunnable.createCommand( getContext( ), runnable );
    }
    return null;
  }

  /**
   * Returns the control for the specified command.
   *
   * @param command the command
   *
   * @return the control; or {@code null}
   */
  public Control getControl( final ICommand command )
  {
    // The result is null when the command changes no feature that this viewer shows.
    return getControl( getStructuralFeature( command ) );
  }

  // ======================================================================
  //                             Helpers
  // ======================================================================
  private EStructuralFeature getStructuralFeature( final ICommand command )
  {
    // The command's target is walked up its containment chain until a RequestInput is found. Only
    // then is its feature accepted, and only if a control edits that feature.
    if( getInput( ) != null && command instanceof IRunnableCommand )
    {
      final Runnable runnable = ( (IRunnableCommand)command ).getExecutionRunnable( );
      if( runnable instanceof EMFCommandRunnable )
      {
        final EMFCommandRunnable emfCommandRunnable = (EMFCommandRunnable)runnable;
        final EObject eObject = emfCommandRunnable.getObject( );
        boolean isRequestInput = false;
        if( eObject != null )
        {
          EObject object = eObject;
          while( object != null && !isRequestInput )
          {
            if( object instanceof RequestInput )
              isRequestInput = true;
            else
              object = object.eContainer( );
          }
          if( isRequestInput )
          {
            final EStructuralFeature structuralFeature = emfCommandRunnable.getStructuralFeature( );
            if( structuralFeature != null && getControl( structuralFeature ) != null )
              return structuralFeature;
          }
        }
      }
    }
    // Decorators are unwrapped one layer per call until a match is found or a command that is
    // neither matching nor a decorator ends the search with null.
    return command instanceof ICommandDecorator ? getStructuralFeature( ( (ICommandDecorator)command ).getDecoratedCommand( ) ) : null;
  }

  private Control getControl( final EStructuralFeature structuralFeature )
  {
    // REQUEST__INPUT maps to the type combo; BODY_INPUT__CONTENT and BODY_INPUT__PARAMETERS map to
    // the body viewer; REQUEST_REPRESENTATION__REPRESENTATIONS maps to the representation viewer.
    // Before the control is created, or for any other feature, the result is null.
    return structuralFeature != null && inputPageBook != null ? structuralFeature == APIPackage.Literals.REQUEST__INPUT ? inputTypeComboViewer.getCombo( ) : structuralFeature == APIPackage.Literals.BODY_INPUT__CONTENT || structuralFeature == APIPackage.Literals.BODY_INPUT__PARAMETERS ? bodyInputViewer.getControl( )
        : structuralFeature == APIPackage.Literals.REQUEST_REPRESENTATION__REPRESENTATIONS ? representationViewer.getControl( ) : null : null;
  }

  // ======================================================================
  //                             Utilities
  // ======================================================================
  protected void handleInputType( )
  {
    final Request request = getInput( );
    if( request != null )
    {
      final RequestInputType inputType = inputTypeComboViewer.getEnumConstant( );
      // Reselecting the current type runs no command, so the existing input and its content are
      // kept.
      if( inputType != request.getInputType( ) )
      {
        Object value = null;
        if( inputType != null )
        {
          switch( inputType )
          {
            case NONE:
              // NONE sets the input to null, which removes the request's existing input.
              value = null;
              break;
            case REPRESENTATION:
              value = APIFactory.eINSTANCE.createRepresentationInput( );
              break;
            case BODY:
              value = APIFactory.eINSTANCE.createBodyInput( );
              break;
            default:
              // Reached only by an enum constant this switch does not list, so a new input type
              // must be given a case here.
              throw new IllegalStateException( "Unknown input type: " + inputType ); //$NON-NLS-1$
          }
        }
        final EMFSetCommandRunnable runnable = new EMFSetCommandRunnable( );
        runnable.setObject( request );
        runnable.setStructuralFeature( APIPackage.Literals.REQUEST__INPUT, Messages.requestInputCommandLabel );
        runnable.setValue( value );
        // The set runs as one command carrying the requestInputCommandLabel label rather than as a
        // direct model change.
        execute( runnable );
      }
    }
  }

  private EnumerationComboViewer<RequestInputType> inputTypeComboViewer;
  private PageBook inputPageBook;
  /**
   * Maps each input type to its page; unsupported types have no entry, and NONE is always present.
   */
  private Map<RequestInputType, Control> inputTypeControlMap;
  private BodyInputViewer bodyInputViewer;
  private RepresentationViewer representationViewer;
  /**
   * Null means every type is supported; the set is never kept empty.
   */
  private Set<RequestInputType> unsupportedTypes;
}
