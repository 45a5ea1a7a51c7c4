package oracle.eclipse.tools.adf.dtrt.vcommon.context;

/**
 * Translates the objects of a context to and from other representations.
 */
public interface IObjectTranslator {
}
