/*
 * Gives names, tool tips and icons for Type objects, plus a label for Attribute objects. Icons are
 * resolved by asking the JSON and the simple XML domain helpers whether a type maps to one of
 * their known types. Those helpers share one lazily created ResourceSet. A DescribableType
 * instance caches its icon after the first lookup that finds one.
 */
package oracle.eclipse.tools.ide.rest.util;

import java.util.logging.Logger;

import oracle.eclipse.tools.adf.dtrt.util.BaseDescribableDecorator;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.ImageManager;
import oracle.eclipse.tools.rest.runtime.util.RuntimeUtil;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.ComplexType;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.util.common.CommonUtil;
import oracle.eclipse.tools.util.type.domainhelper.JSONDomainHelper;
import oracle.eclipse.tools.util.type.domainhelper.SimpleXMLDomainHelper;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.osgi.util.NLS;

/**
 * {@link IDescribable} for {@link Type} objects
 *
 */
public final class DescribableType extends BaseDescribableDecorator<Type> {
	/**
	 * Used only to record exceptions that are ignored during icon lookup.
	 */
	private static final Logger LOGGER = Logger.getLogger(DescribableType.class.getName());

	public static String toString( Type type ) {
		return CommonUtil.getName( type );
	}
    /**
     * Created on first use and then shared by every icon lookup.
     */
    private static ResourceSet resourceSet;

    public static String toToolTipText( Type type ) {
        // Up to three lines are written: the domain name, the type name and the description. Each
        // is separated by a newline only when an earlier line exists.
        if ( type != null ) {
            StringBuilder sb = new StringBuilder();
            if (type.getDomain() != null && !DTRTUtil.isEmpty( type.getDomain().getName() ) ) {
                sb.append( NLS.bind( Messages.domainTTT, type.getDomain().getName() ) );
            }
            if ( !DTRTUtil.isEmpty( type.getName() ) ) {
                if ( sb.length() > 0 ) {
                    sb.append( '\n' );
                }
                sb.append( NLS.bind( Messages.nameTTT, type.getName() ) );
            }
            if ( !DTRTUtil.isEmpty( type.getDescription() ) ) {
                if ( sb.length() > 0 ) {
                    sb.append( '\n' );
                }
                sb.append( type.getDescription() );
            }
            return sb.toString();
        }
        return null;
    }
    
    private static ResourceSet getResourceSet() {
        return resourceSet == null ? ( resourceSet = new ResourceSetImpl() ) : resourceSet;
    }
    
    public static ImageManager.IImageData toImageData( Type type ) {
        if ( type != null ) {
            try {
            	
            	// JSON
            	
                if ( JSONDomainHelper.mayApply( type ) ) {
                    JSONDomainHelper domainHelper = new JSONDomainHelper(getResourceSet());
                    Type knownType = domainHelper.toKnonwType( type );
                    if ( knownType != null )  {
                        // Known types are compared by identity with the helper's own type objects.
                        return  knownType == domainHelper.typeArray() ? RESTBundleIcon.JSON_ARRAY : 
                                knownType == domainHelper.typeObject() ? RESTBundleIcon.JSON_OBJECT : 
                                knownType == domainHelper.typeNull() ? RESTBundleIcon.JSON_NULL :
                                null;
                    }
                }
                
                // XML
                
                if ( SimpleXMLDomainHelper.mayApply( type ) ) {
                    SimpleXMLDomainHelper domainHelper = new SimpleXMLDomainHelper(getResourceSet());
                    Type knownType = domainHelper.toKnonwType( type );
                    if ( knownType != null )  {
                        return  knownType == domainHelper.typeElement() ? RESTBundleIcon.XML_ELEMENT : 
                                knownType == domainHelper.typeDocument() ? RESTBundleIcon.XML_DOCUMENT : 
                                knownType == domainHelper.typeComment() ? RESTBundleIcon.XML_COMMENT :
                                knownType == domainHelper.typeCDATA() ? RESTBundleIcon.XML_CDATA :
                                knownType == domainHelper.typeText() ? RESTBundleIcon.XML_TEXT :
                                null;
                    }
                }
                
            }
            catch ( Exception e ) {
                RuntimeUtil.logIgnoredException( LOGGER, e );
            }
            
            // A complex type that no domain helper recognised gets the generic type icon. Any
            // other type gets null.
            if ( type instanceof ComplexType ) {
                return RESTBundleIcon.TYPE;
            }
        }
        return null;
    }
    
    public static String toString( Attribute attribute ) {
        // An attribute without a name gives null. Otherwise, the type name, or the no-type
        // message, is wrapped by the multiple-instance message when the attribute is multiple, and
        // is then bound together with the name.
        if ( attribute != null ) {
            String name = CommonUtil.getName( attribute );
            if ( !DTRTUtil.isEmpty( name ) ) {
                String type = CommonUtil.getName( attribute.getType() );
                if ( DTRTUtil.isEmpty( type ) ) {
                	type = Messages.noType;
                }
                if ( attribute.isMultiple() ) {
                	type = NLS.bind(Messages.multipleInstance, type);
                }
                return NLS.bind( Messages.attributeTypeText, type, name );

            }
        }
        return null;
    }
    
    /**
     * Holds the cached icon. A null result is not cached, so the lookup runs again on every call
     * until it finds an icon.
     */
    private ImageManager.IImageData imageData;
    
    public DescribableType( Type decoratedObject ) {
        super(decoratedObject);
    }
    
    @Override
    protected String getLabel() {
        return toString(getDecoratedObject());
    }
    
    @Override
    protected String getToolTipText() {
        return toToolTipText(getDecoratedObject());
    }
    
    @Override
    protected ImageManager.IImageData getImageData() {
        if(imageData == null) {
            imageData = toImageData(getDecoratedObject());
        }
        return imageData;
    }
    
    /**
     * hashCode and equals both delegate to the base decorator, and the cached icon plays no part
     * in them.
     */
    @Override
    public int hashCode() {
        return baseDecoratorHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return baseDecoratorEquals( obj );
    }
}
