/*
 * Builds the display text and tool tip for name/value pair objects wrapped by a describable
 * decorator. The two static helpers do the formatting and take any NameValuePair, so code that
 * only holds a plain pair can use them too. The instance methods getLabel and getToolTipText pass
 * the decorated object to those helpers. Subclasses only fix the pair type, and equality is left
 * to the base decorator.
 */
package oracle.eclipse.tools.ide.rest.util;

import oracle.eclipse.tools.adf.dtrt.util.BaseDescribableDecorator;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.common.NameValuePair;

import org.eclipse.osgi.util.NLS;

/**
 * Base {@link IDescribable} for NameValuePair objects
 *
 */
public abstract class BaseDescribableNameValuePair<T extends NameValuePair> extends BaseDescribableDecorator<T> {
    /**
     * Utility method that returns the name describable text of a {@link NameValuePair}.
     * @param nameValuePair
     * @return may return null
     */
    public static String toString( NameValuePair nameValuePair ) {
        // Empty parts are dropped rather than printed as blanks. For example, name "a" with value
        // "1" gives "a=1", a value alone gives "=1", and a pair with both parts empty gives an
        // empty string. Only a null pair returns null.
        if ( nameValuePair != null ) {
            StringBuilder sb = new StringBuilder();
            if ( !DTRTUtil.isEmpty( nameValuePair.getName() ) ) {
                sb.append( nameValuePair.getName() );
            }
            if ( !DTRTUtil.isEmpty( nameValuePair.getValue() ) ) {
                sb.append( '=' ).append( nameValuePair.getValue() );
            }
            return sb.toString();
        }
        return null;
    }
    
    /**
     * Utility method that returns the tool tip text of a {@link NameValuePair}.
     * @param nameValuePair
     * @return may return null
     */
    public static String toToolTipText( NameValuePair nameValuePair ) {
        if ( nameValuePair != null ) {
            StringBuilder sb = new StringBuilder();
            if ( !DTRTUtil.isEmpty( nameValuePair.getName() ) ) {
                sb.append( NLS.bind( Messages.nameTTT, nameValuePair.getName() ) );
            }
            if ( !DTRTUtil.isEmpty( nameValuePair.getValue() ) ) {
                // A newline is added only when an earlier line was written, so the text never
                // starts with a blank line. A pair that has only a description gives just that
                // description.
                if ( sb.length() > 0 ) {
                    sb.append( '\n' );
                }
                sb.append( NLS.bind( Messages.valueTTT, nameValuePair.getValue() ) );
            }
            if ( !DTRTUtil.isEmpty( nameValuePair.getDescription() ) ) {
                if ( sb.length() > 0 ) {
                    sb.append( '\n' );
                }
                sb.append( nameValuePair.getDescription() );
            }
            return sb.toString();
        }
        return null;
    }
    
    /**
     * Constructor.
     * @param decoratedObject
     */
    public BaseDescribableNameValuePair(T decoratedObject) {
        super(decoratedObject);
    }

    /**
     * Constructor.
     * @param decoratedObject
     * @param label
     */
    public BaseDescribableNameValuePair(T decoratedObject,
        String label) {
        super(decoratedObject, label);
    }
    
    /**
     * {@inheritDoc}.<br>
     * @return the name describable text of a {@link NameValuePair}.
     * @see #toString(NameValuePair)
     */
    @Override
    protected String getLabel() {
        return toString(getDecoratedObject());
    }
    
    /**
     * {@inheritDoc}.<br>
     * @return the tool tip text of a {@link NameValuePair}.
     * @see #toToolTipText(NameValuePair)
     * @see #toString(NameValuePair)
     */
    protected String getToolTipText() {
        return toToolTipText(getDecoratedObject());
    }
    
    /**
     * hashCode and equals both delegate to the base decorator helpers, so they stay consistent
     * with each other.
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
