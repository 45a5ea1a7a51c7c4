package oracle.eclipse.tools.ide.rest.object;

import oracle.eclipse.tools.adf.dtrt.object.IStructuredTypeChild;

/**
 * REST object child interface.
 *
 */
public interface IRESTObjectChild extends IRESTObject, IStructuredTypeChild<IRESTObjectChild> {}
