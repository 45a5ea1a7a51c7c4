package oracle.eclipse.tools.ide.ui.rest.editor.contenttypehandler;

import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import oracle.eclipse.tools.ide.ui.rest.contenttypehandler.IUIContent;
import oracle.eclipse.tools.ide.ui.rest.contenttypehandler.UIInstanceContentTypeHandler;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.util.Pair;
import oracle.eclipse.tools.rest.runtime.util.RuntimeUtil;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandler;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandlerFactoryImpl;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Gives the client page its content type handlers and renders a response with them.
 */
public final class ContentTypeHandlerUtil {
    private static final Logger LOGGER = Logger.getLogger(ContentTypeHandlerUtil.class.getName());

    private ContentTypeHandlerUtil() {
    }

    /** @return the client's handlers, wrapped to render their instance trees. */
    public static Iterable<? extends ContentTypeHandler<?>> getContentTypeHandlers() {
        return ContentTypeHandlerFactoryImpl.INSTANCE.getContentTypeHandlers().stream().map(UIInstanceContentTypeHandler::new)
                .collect(Collectors.toList());
    }

    /**
     * Asks the handlers in order for the content of the response; a UI content is rendered into a new child of the parent.
     * 
     * @return the content and its control (<code>null</code> for a non-UI content), or <code>null</code> when no handler gives a
     *         content.
     */
    public static Pair<? extends ContentTypeHandler.Content<?>, ? extends Control> computeContent(List<ContentTypeHandler<?>> handlers,
            ResponseObject response, IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
        if (handlers != null && response != null) {
            for (ContentTypeHandler<?> handler : handlers) {
                try {
                    ContentTypeHandler.Content<?> content = handler.computeContent(response, null);
                    if (content != null) {
                        Control control = null;
                        if (content instanceof IUIContent) {
                            control = ((IUIContent<?>) content).createControl(managedForm, toolkit, parent);
                            ((IUIContent<?>) content).render(control);
                        }
                        return new Pair<>(content, control);
                    }
                } catch (Exception e) {
                    // An entity the handler cannot parse is shown raw only.
                    RuntimeUtil.logIgnoredException(LOGGER, e);
                }
            }
        }
        return null;
    }
}
