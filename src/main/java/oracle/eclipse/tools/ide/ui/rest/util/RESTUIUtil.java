/*
 * Offers static helpers for the REST editors' name/value and path widgets. One helper configures a
 * table viewer for NameValuePair rows. Another opens a two-field dialog that yields a new pair.
 * Two more create image hyperlinks that carry only an icon and a tooltip. The last opens a
 * three-field dialog that splits a path into segments, query and fragment and encodes it again.
 * The dialog helpers return null when cancelled, so callers must treat null as "no change".
 */
package oracle.eclipse.tools.ide.ui.rest.util;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.util.MultipleInputControl.IInputsValidator;
import oracle.eclipse.tools.adf.dtrt.ui.util.MultipleInputControl.Input;
import oracle.eclipse.tools.adf.dtrt.ui.util.MultipleInputDialog;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer.IViewerAction;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.MultiValueViewer;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.MultiValueViewer.MultiValueViewerCreationOptions;
import oracle.eclipse.tools.adf.dtrt.util.DTRTBundleIcon;
import oracle.eclipse.tools.common.NameValuePair;
import oracle.eclipse.tools.ide.rest.util.BaseDescribableNameValuePair;
import oracle.eclipse.tools.rest.runtime.address.AddressUtil;
import oracle.eclipse.tools.rest.runtime.util.ConnectionURIUtil;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;
import oracle.eclipse.tools.util.rest.client.ConnectionHelper;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * The class <strong>RESTUIUtil</strong> provides utility functions for the UI.
 */
public final class RESTUIUtil
{
  /**
   * Only static members are offered, so the private constructor keeps the class from being
   * instantiated.
   */
  private RESTUIUtil( )
  {
    super( );
  }

  public static MultiValueViewerCreationOptions createNameValuePairMultiValueViewerOptions( )
  {
    MultiValueViewerCreationOptions options = MultiValueViewerCreationOptions.createDefaultTableViewerCreationOptions( true );
    // The actions are handed to the viewer in this order, and a horizontal separator divides the
    // add/edit/delete group from the move up/down group.
    options.setActions( new IViewerAction[]
    {
      DTRTViewer.ACTION_ADD, MultiValueViewer.ACTION_EDIT, MultiValueViewer.ACTION_DOUBLE_CLICK, DTRTViewer.ACTION_DELETE, DTRTViewer.ACTION_SEPARATOR_HORIZONTAL, MultiValueViewer.ACTION_MOVE_UP, MultiValueViewer.ACTION_MOVE_DOWN
    } );
    // Both callbacks cast the row element to NameValuePair, so the viewer's input must hold only
    // NameValuePair instances or a ClassCastException is thrown.
    options.setLabelProvider( new ColumnLabelProvider( )
    {
      @Override
      public String getText( final Object element )
      {
        return BaseDescribableNameValuePair.toString( (NameValuePair)element );
      }

      @Override
      public String getToolTipText( final Object element )
      {
        return BaseDescribableNameValuePair.toToolTipText( (NameValuePair)element );
      }
    } );
    return options;
  }

  /**
   * Created on the first dialog and then shared by every later dialog, which works because the
   * validator keeps no state of its own.
   */
  private static IInputsValidator nameValuePairValidator;

  /**
   * Input 0 is the name and input 1 the value, each offering its suggestion list and prefilled
   * from initialElement when one is given. On OK a fresh pair comes from the factory and
   * initialElement is left untouched; on cancel the result is null.
   */
  public static NameValuePair showNameValuePairInputDialog( final Shell shell, final Supplier<? extends NameValuePair> factory, final NameValuePair initialElement, final String dialogTitle, final String dialogMessage, final Iterable<String> nameValues, final Iterable<String> valueValues )
  {
    final MultipleInputDialog dialog = new MultipleInputDialog( shell, dialogTitle, dialogMessage );
    Input<String> input = Input.createStringInput( ).setLabel( Messages.nameLabel );
    input.setValues( false, nameValues );
    if( initialElement != null )
      input.setInitialValue( initialElement.getName( ) );
    dialog.addInput( input );
    input = Input.createStringInput( ).setLabel( Messages.valueLabel );
    input.setValues( false, valueValues );
    if( initialElement != null )
      input.setInitialValue( initialElement.getValue( ) );
    dialog.addInput( input );
    if( nameValuePairValidator == null )
    {
      nameValuePairValidator = new IInputsValidator( )
      {
        @Override
        public String isValid( final List<?> texts )
        {
          // Only a value without a name is rejected: name null with value "x" gives the error,
          // while both null passes and produces a pair whose name and value are both unset.
          return texts.get( 0 ) == null && texts.get( 1 ) != null ? Messages.nameMustBeSet : null;
        }
      };
    }
    dialog.setInputsValidator( nameValuePairValidator );
    if( dialog.open( ) == Window.OK )
    {
      final List<?> values = dialog.getValues( );
      // The factory is called only on OK, so a cancelled dialog creates no element.
      final NameValuePair element = factory.get( );
      // The indices follow the order of the addInput calls above, and each text is run through
      // StringUtil.toTrimmedString before it is stored.
      element.setName( StringUtil.toTrimmedString( (String)values.get( 0 ) ) );
      element.setValue( StringUtil.toTrimmedString( (String)values.get( 1 ) ) );
      return element;
    }
    return null;
  }

  /**
   * Only the widget is built here; the caller must attach the listener that acts on a click. A
   * null toolkit or parent gives null instead of a widget.
   */
  public static Hyperlink createComposePathHyperlink( final FormToolkit toolkit, final Composite parent )
  {
    if( toolkit == null || parent == null )
      return null;
    final ImageHyperlink hyperlink = toolkit.createImageHyperlink( parent, SWT.CENTER );
    hyperlink.setImage( DTRTUIUtil.getImage( DTRTBundleIcon.ACTION_EDIT ) );
    hyperlink.setToolTipText( Messages.composePathToolTipText );
    return hyperlink;
  }

  public static ImageHyperlink createManageConnectionHyperlink( final FormToolkit toolkit, final Composite parent, final boolean alreadyConnectionURI )
  {
    if( toolkit == null || parent == null )
      return null;
    final ImageHyperlink hyperlink = toolkit.createImageHyperlink( parent, SWT.CENTER );
    hyperlink.setImage( DTRTUIUtil.getImage( DTRTBundleIcon.CONNECTIONS ) );
    // The same connections icon serves both cases, and only the tooltip tells editing an existing
    // connection URI apart from choosing one.
    hyperlink.setToolTipText( alreadyConnectionURI ? Messages.editConnection : Messages.useConnection );
    return hyperlink;
  }

  /**
   * Returns null when the shell is null or the dialog is cancelled, so callers keep the old path
   * in both cases.
   */
  public static String composePath( final Shell shell, final String path, final ConnectionHelper connectionHelper )
  {
    if( shell != null )
    {
      // The three inputs below read indices 0 to 2, so decodePath must return at least three
      // parts.
      final String[] parts = AddressUtil.decodePath( path );
      final MultipleInputDialog dialog = new MultipleInputDialog( shell, Messages.composePathTitle, Messages.composePathMessage );
      Input<String> segmentsInput = Input.createStringInput( ).setLabel( Messages.segmentsLabel ).setInitialValue( parts[0] );
      if( connectionHelper != null )
      {
        final List<String> names = connectionHelper.getURLConnectionNames( );
        if( !names.isEmpty( ) )
        {
          // Each connection name becomes a connection URI string, so picking a suggestion fills
          // the segments field with a usable URI rather than a bare name.
          segmentsInput.setValues( false, names.stream( ).map( n -> ConnectionURIUtil.toConnectionURIString( n ) ).collect( Collectors.toList( ) ) );
        }
      }
      dialog.addInput( segmentsInput );
      dialog.addInput( Input.createStringInput( ).setLabel( Messages.queryLabel ).setInitialValue( parts[1] ) );
      dialog.addInput( Input.createStringInput( ).setLabel( Messages.fragmentLabel ).setInitialValue( parts[2] ) );
      if( dialog.open( ) == Window.OK )
        return AddressUtil.encodePath( (String)dialog.getValues( ).get( 0 ), (String)dialog.getValues( ).get( 1 ), (String)dialog.getValues( ).get( 2 ) );
    }
    return null;
  }

}
