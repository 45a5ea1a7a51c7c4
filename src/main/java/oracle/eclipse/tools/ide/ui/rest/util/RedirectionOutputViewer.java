/*
 * Shows a RedirectionOutput in two tabs. The headers tab holds a NameValuePairControl whose edits
 * run as commands through a RequestNameValueActionHandler bound to the headers feature. The
 * representation tab hosts a nested RepresentationViewer. doCreateControl must run before
 * doRefresh or setEnabled, because both use the fields it fills. On each refresh the current
 * output, its owning Request and the affected object go to both children, or everything is cleared
 * and disabled when there is no input.
 */
package oracle.eclipse.tools.ide.ui.rest.util;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.rest.api.APIPackage;
import oracle.eclipse.tools.rest.api.RedirectionOutput;
import oracle.eclipse.tools.rest.api.Request;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The class <strong>RedirectionOutputViewer</strong> provides the viewer for the {@link RedirectionOutput} element.
 */
public final class RedirectionOutputViewer extends BaseObjectViewer<RedirectionOutput>
{
  public RedirectionOutputViewer( IRESTServiceContext context )
  {
    super( context );
  }

  @Override
  protected void dispose( )
  {
    // References are dropped before the base class disposes, so the viewer keeps no widgets after
    // disposal.
    tabFolder = null;
    headerControl = null;
    representationViewer = null;
    super.dispose( );
  }

  // ======================================================================
  //                             UI handling
  // ======================================================================
  @Override
  protected Control doCreateControl( final IManagedForm managedForm, final FormToolkit toolkit, final Composite parent )
  {
    Composite composite = toolkit.createComposite( parent, SWT.NONE );
    GridLayoutFactory.fillDefaults( ).applyTo( composite );
    // The selection adapter taken from the managed form is the same one adjustTabFolderSelection
    // later asks for the tab index, which lets the chosen tab be restored.
    tabFolder = DTRTUIUtil.createTabFolder( toolkit, composite, "redirectionOutputViewerTab", DTRTUIUtil.getTabFolderSelectionAdapter( managedForm ) ); //$NON-NLS-1$
    GridData gridData = DTRTUIUtil.applyGrabAllGridData( tabFolder );
    gridData.horizontalSpan = 2;
    gridData.verticalIndent = 3;
    // Create sub-tabs
    Composite headers = DTRTUIUtil.createTab( toolkit, tabFolder, Messages.headersTabLabel );
    ( (GridLayout)headers.getLayout( ) ).numColumns = 2;
    Composite representation = DTRTUIUtil.createTab( toolkit, tabFolder, Messages.representationTabLabel );
    ( (GridLayout)representation.getLayout( ) ).numColumns = 2;
    // Called only after both tabs exist, so the stored index always points at a tab that is really
    // there.
    adjustTabFolderSelection( managedForm );
    // Create control 
    headerControl = new NameValuePairControl( toolkit, headers, SWT.NONE ).setActionHandler( new RequestNameValueActionHandler( getContext( ), APIPackage.Literals.REDIRECTION_OUTPUT__HEADERS ).setExecuteActionCommand( true ) );
    DTRTUIUtil.applyGrabAllGridData( headerControl );
    representationViewer = new RepresentationViewer( getContext( ) );
    DTRTUIUtil.applyGrabAllGridData( representationViewer.createControl( managedForm, toolkit, representation ) );
    return composite;
  }

  /**
   * Adjust the tab folder selected tab.
   *
   * @param managedForm the managed form
   */
  protected final void adjustTabFolderSelection( final IManagedForm managedForm )
  {
    if( tabFolder != null )
      tabFolder.setSelection( DTRTUIUtil.getTabFolderSelectionAdapter( managedForm ).getTabIndex( tabFolder ) );
  }

  /**
   * Returns the tab folder rather than the wrapping composite that doCreateControl returns.
   */
  @Override
  public Control getControl( )
  {
    return tabFolder;
  }

  @Override
  protected void doRefresh( )
  {
    // The cast holds because doCreateControl always installs a RequestNameValueActionHandler on
    // headerControl.
    final RequestNameValueActionHandler handler = (RequestNameValueActionHandler)headerControl.getActionHandler( );
    final RedirectionOutput redirectionOutput = getInput( );
    if( redirectionOutput != null )
    {
      setEnabled( true );
      headerControl.setInput( redirectionOutput.getHeaders( ) );
      // The output's container is cast to Request, so a RedirectionOutput is expected to sit
      // directly inside a Request.
      handler.setRequest( getAffectedObject( ), (Request)redirectionOutput.eContainer( ) );
      representationViewer.setInput( getAffectedObject( ), redirectionOutput.getOutput( ) );
    }
    else
    {
      // With no input both children are cleared and disabled, so nothing can be edited until an
      // output is set.
      setEnabled( false );
      headerControl.setInput( null );
      handler.setRequest( null );
      representationViewer.setInput( null );
    }
  }

  /**
   * Both controls are used directly, so this must not be called before doCreateControl or after
   * dispose has cleared the fields.
   */
  public void setEnabled( final boolean enabled )
  {
    headerControl.setEnabled( enabled );
    representationViewer.getControl( ).setEnabled( enabled );
  }

  private CTabFolder tabFolder;
  private NameValuePairControl headerControl;
  private RepresentationViewer representationViewer;
}
