package oracle.eclipse.tools.adf.dtrt.ui.provider;

import java.util.List;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.util.DecoratedImageManager;

/**
 * Contributes image decorations of objects, through the extension point
 * <code>oracle.eclipse.tools.rest.ide.decorationProviders</code>; {@link ObjectLabelProvider} applies them.
 */
public interface IDecorationProvider {
	/**
	 * @return the decorations of the object, never null
	 */
	List<? extends DecoratedImageManager.DecorationHandle> computeDebugDecorationHandles(IOEPEContext context, IObject object);
}
