package oracle.eclipse.tools.ide.rest.util;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.ImageManager;
import oracle.eclipse.tools.rest.runtime.util.RuntimeUtil;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public enum RESTBundleIcon
		implements
			ImageManager.IImageData
{

	ACTION_REDIRECT( "icons/redirect.gif" ), //$NON-NLS-1$
	ACTION_CLEAR( "icons/clear.png" ), //$NON-NLS-1$
	ACTION_PINCLEAR( "icons/clearpin.png" ), //$NON-NLS-1$

	ACTION_ARTIFACT_GENERATION( "icons/artifactgeneration.png" ), //$NON-NLS-1$

	ACTION_NEW_MOBILE_JAVA_CODE( "icons/newmobilejava.png" ), //$NON-NLS-1$

	REST_SERVICE( "icons/restservice.png" ), //$NON-NLS-1$
	REST_SERVICE_NEW( "icons/restservicenew.png" ), //$NON-NLS-1$
	REST_API( "icons/restapi.png" ), //$NON-NLS-1$
	PATH( "icons/path.png" ), //$NON-NLS-1$
	REQUEST( "icons/request.png" ), //$NON-NLS-1$
	TYPE( "icons/type.png" ), //$NON-NLS-1$
	TYPES( "icons/types.png" ), //$NON-NLS-1$
	UNIQUE_INDEX( "icons/uniqueindex.png" ), //$NON-NLS-1$

	NOT_AUTHENTICATED_USER( "icons/not_authenticated_user.png" ), //$NON-NLS-1$
	AUTHENTICATED_USER( "icons/authenticated_user.png" ), //$NON-NLS-1$

	/**
	 * JSON_NULL shares the object icon file but has a distinct key only through its enum constant,
	 * so both keys map to the same path.
	 */
	JSON_NULL( "icons/jsonobject.png" ), //$NON-NLS-1$
	JSON_OBJECT( "icons/jsonobject.png" ), //$NON-NLS-1$
	JSON_ARRAY( "icons/jsonarray.png" ), //$NON-NLS-1$

	XML_DOCUMENT( "icons/xmldocument.png" ), //$NON-NLS-1$
	XML_ELEMENT( "icons/xmlelement.png" ), //$NON-NLS-1$
	XML_TEXT( "icons/xmltext.png" ), //$NON-NLS-1$
	XML_COMMENT( "icons/xmlcomment.png" ), //$NON-NLS-1$
	XML_CDATA( "icons/xmlcdata.png" ), //$NON-NLS-1$

	EXCLUDED_ATTRIBUTE( "icons/excludedattribute.png" ), //$NON-NLS-1$
	;

	/**
	 * Creates an icon backed by the given bundle-relative path.
	 * 
	 * @param path path of the image inside the bundle
	 */
	RESTBundleIcon( String path )
	{
		this.path = path;
	}

	@Override
	public String getKey( )
	{
		// The key is the bundle name with the path appended directly, with no separator between
		// them.
		return new StringBuilder( "oracle.eclipse.tools.rest.ide" ).append( path ).toString( ); //$NON-NLS-1$
	}

	@Override
	public byte[] toBytes( )
	{
		try
		{
			// Returns null after logging when reading fails, so callers must handle a missing
			// image.
			return DTRTUtil.read( getURL( ) );
		}
		catch( IOException e )
		{
			RuntimeUtil.logIgnoredException( LOGGER,
					e );
		}

		return null;
	}

	private URL getURL( )
	{
		// The URL is resolved once and cached; a null result is retried on each call.
		if( url == null )
		{
			url = getResourceURL( path );
		}
		return url;
	}

	/**
	 * Resolves a path inside the REST IDE bundle.
	 * 
	 * @param bundlePath path relative to the bundle root
	 * 
	 * @return the resource URL, or null if the bundle or resource is not found
	 */
	public static URL getResourceURL( String bundlePath )
	{
		Bundle bundle = Platform.getBundle( "oracle.eclipse.tools.rest.ide" ); //$NON-NLS-1$
		// FileLocator.find gives null when the resource is absent, so both a missing bundle and a
		// missing file yield null.
		return bundle != null ? FileLocator.find( bundle, new Path( bundlePath ), null ) : null;
	}

	private final String path;

	private URL url;

	private static final Logger LOGGER = Logger.getLogger( RESTBundleIcon.class.getName( ) );

}
