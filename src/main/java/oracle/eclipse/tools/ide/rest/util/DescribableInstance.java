/*
 * Describes an Instance value tree. It gives a label, a tool tip and an icon for each instance,
 * and its children come from the INSTANCE__CHILDREN reference, each wrapped in a new
 * DescribableInstance. The static helpers do all of the formatting, and the overridden methods
 * only pass the decorated instance to them. Type text and icons are borrowed from DescribableType.
 */
package oracle.eclipse.tools.ide.rest.util;

import oracle.eclipse.tools.adf.dtrt.util.DTRTBundleIcon;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.ImageManager;
import oracle.eclipse.tools.type.Instance;
import oracle.eclipse.tools.type.TypePackage;

import org.eclipse.emf.ecore.EReference;
import org.eclipse.osgi.util.NLS;

/**
 * {@link IDescribable} for {@link Instance} objects
 *
 */
public final class DescribableInstance extends DescribableBaseObject<Instance> {
	
	/**
	 * Utility method that returns the name describable text of an {@link Instance}.
	 * @param instance
	 * @return the text, or the null instance text if the instance is null
	 */
    public static String toString( Instance instance ) {
        if ( instance != null ) {
            StringBuilder sb = new StringBuilder();
            
            // The type name is shown only for instances that have a parent, so a root instance is
            // labelled by its value alone.
            if (instance.getParent() != null) {
				String string = instance.getTypeName();
				if (!DTRTUtil.isEmpty(string)) {
					sb.append(string);
				}
            }
            
            // A child with type name "id" and value 7 reads "id=7". The same value on a root reads
            // just "7".
            String string = DTRTUtil.toString( instance.getValue() );
            if ( !DTRTUtil.isEmpty( string ) ) {
                if ( sb.length() > 0 ) {
                    sb.append( '=' );
                }
                sb.append( string );
            }
            else if ( sb.length() == 0 ) {
            	string = DescribableType.toString(instance.getType());
				if (string != null) {
					sb.append(NLS.bind(Messages.typeInstance, string));
				} else {
					sb.append(Messages.nullInstance);
				}
            }
            return sb.toString();
        }
        // A null instance gets the null-instance message instead of null, unlike toToolTipText.
        return Messages.nullInstance;
    }
    
	/**
	 * Utility method that returns the tool tip text of an {@link Instance}.
	 * @param instance
	 * @return may return null
	 */
    public static String toToolTipText( Instance instance ) {
        // The tool tip lists the type name, a type line, and then always a value line, where a
        // null value uses the null-instance message. A blank line and the child count follow when
        // there are children.
        if ( instance != null ) {
            StringBuilder sb = new StringBuilder();
            if ( !DTRTUtil.isEmpty( instance.getTypeName() ) ) {
                sb.append( instance.getTypeName() );
            }
            if ( instance.getType() != null ) {
                if ( sb.length() > 0 ) {
                    sb.append( '\n' );
                }
                sb.append( NLS.bind( Messages.typeTTT, DescribableType.toString( instance.getType() ) ) );
            }
            // Separates the header lines from the value line only when a header line was written.
            if ( sb.length() > 0 ) {
                sb.append( '\n' );
            }
            
            Object value = instance.getValue();
            sb.append( NLS.bind( Messages.valueTTT, ( value == null ? Messages.nullInstance : DTRTUtil.toString( value ) ) ) );
            if ( !instance.getChildren().isEmpty() ) {
            	sb.append("\n\n").append(NLS.bind(Messages.numberOfChildren, instance.getChildren().size()));
            }
            return sb.toString();
        }
        return null;
    }

	/**
	 * @param instance
	 * @return the type image data or, if null and the instance has a parent, {@link DTRTBundleIcon#ATTRIBUTE}
	 * @see DescribableType#toImageData(oracle.eclipse.tools.type.Type)
	 */
	public static ImageManager.IImageData toImageData(Instance instance) {
		if (instance != null) {
			// The type's own icon comes first. A child instance whose type has no icon falls back
			// to the attribute icon. A root instance with no type icon gets null.
			ImageManager.IImageData imageData = DescribableType.toImageData(instance.getType());
			if ((imageData == null) && (instance.getParent() != null)) {
				imageData = DTRTBundleIcon.ATTRIBUTE;
			}
			return imageData;
		}
		return null;
	}
	
    /**
     * Creates a new {@link DescribableInstance}
     * @param decoratedObject
     */
    public DescribableInstance( Instance decoratedObject ) {
        // An instance built this way has a null parent.
        this( null, decoratedObject );
    }
    
    /**
     * Constructor
     * @param parent
     * @param decoratedObject
     */
    public DescribableInstance( DescribableInstance parent, Instance decoratedObject ) {
        super( parent, decoratedObject );
    }
    
    @Override
    protected EReference getChildReference() {
        return TypePackage.Literals.INSTANCE__CHILDREN;
    }

    @Override
    protected Class<DescribableInstance> getChildType() {
        return DescribableInstance.class;
    }

    @Override
    protected DescribableInstance toChild( Object eChild ) {
        // Children get this instance as their parent, which also takes part in their equality.
        return new DescribableInstance( this, (Instance)eChild );
    }
    
    /**
     * {@inheritDoc}.<br>
     * @return the name describable text of a {@link Instance}.
     * @see #toString(Instance)
     */
    @Override
    protected String getLabel() {
        return toString(getDecoratedObject());
    }
    
    /**
     * {@inheritDoc}.<br>
     * @return the tool tip text of a {@link Instance}.
     * @see #toToolTipText(Instance)
     * @see #toString(Instance)
     */
    protected String getToolTipText() {
        return toToolTipText(getDecoratedObject());
    }

    @Override
	protected ImageManager.IImageData getImageData() {
		// This is recomputed on every call, unlike the cached icon in DescribableType.
		return toImageData(getDecoratedObject());
	}
}
