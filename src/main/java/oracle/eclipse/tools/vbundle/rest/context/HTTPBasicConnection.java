/*
 * Adapts an HTTPAuthentication to the basic HTTP connection interface. The login and logout URLs
 * and the custom headers are read from the authentication's data under fixed keys, and the
 * basic-auth header flag is passed straight through. Equality and hash code depend only on the
 * wrapped authentication, so wrappers of equal authentications are interchangeable. Descriptors
 * and header changes are not supported and throw UnsupportedOperationException.
 */
package oracle.eclipse.tools.vbundle.rest.context;

import java.util.Map;
import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.context.typed.IConnectionContext;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.util.rest.client.security.HTTPAuthentication;

class HTTPBasicConnection 
  implements IConnectionContext.IHTTPBasicConnection
  {
  private HTTPAuthentication httpAuthentication;
  
  
  HTTPBasicConnection( final HTTPAuthentication httpAuthentication )
    {
    super();
    
    // A null authentication is rejected here, so every getter can dereference the field.
    this.httpAuthentication = Objects.requireNonNull( httpAuthentication );
    }


  @Override
  public IDescriptor getTypeDescriptor()
    {
    throw new UnsupportedOperationException();
    }


  public IDescriptor getDescriptor()
    {
    throw new UnsupportedOperationException();
    }
  
  
  @Override
  public int hashCode()
    {
    final int prime = 31;
    int result = 1;
    
    result = prime * result + ( ( this.httpAuthentication == null ) ? 0 : this.httpAuthentication.hashCode() );
    return result;
    }

    
  @Override
  public boolean equals( final Object obj )
    {
    if( obj == null )
      {
      return false;
      }
    
    if( this == obj )
      {
      return true;
      }
    
    if( ! ( obj instanceof HTTPBasicConnection ) )
      {
      return false;
      }
    
    final HTTPBasicConnection other = (HTTPBasicConnection)obj;
    // Delegates to the wrapped authentication, consistent with hashCode.
    return this.httpAuthentication.equals( other.httpAuthentication );
    }
  
  
  public String getLoginURL()
    {
    return (String)this.httpAuthentication.getData( "loginURL" );
    }
  
  
  public String getLogoutURL()
    {
    return (String)this.httpAuthentication.getData( "logoutURL" );
    }


  @Override
  public boolean isIncludeBasicAuthHeader()
    {
    return this.httpAuthentication.isIncludeBasicAuthHeader();
    }
  
  
  @SuppressWarnings( "unchecked" )
  @Override
  public Map<String,String> getCustomAuthHeaders()
    {
    // The cast is unchecked: whatever is stored under this key is assumed to be a string-to-string
    // map.
    return (Map<String, String>)this.httpAuthentication.getData( "customAuthHeaders" );
    }


  public void setCustomAuthHeaders( final Map<String,String> customAuthHeaders )
    {
    throw new UnsupportedOperationException();
    }
  }
