/*
 * Decorates another Instance content type handler so that each content it computes comes back
 * wrapped in UIInstanceContent, which adds the tree rendering. Both computeContent overloads
 * delegate to the wrapped handler and return its null result unchanged.
 */
package oracle.eclipse.tools.ide.ui.rest.contenttypehandler;

import java.util.Objects;

import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.type.Instance;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandler;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A {@link ContentTypeHandler} for REST services that render the response as
 * {@link Instance} objects.
 */
public final class UIInstanceContentTypeHandler
  implements ContentTypeHandler<Instance> {

  private ContentTypeHandler<Instance> handler;

  public UIInstanceContentTypeHandler(ContentTypeHandler<Instance> handler) {
    this.handler = Objects.requireNonNull(handler);
  }

  /**
   * Obtains the wrapped {@link ContentTypeHandler}.
   *
   * @return The wrapped {@link ContentTypeHandler}.
   */
  public ContentTypeHandler<Instance> getHandler() {
    return this.handler;
  }


  @Override
  public Content<Instance> computeContent(ResponseObject responseObject,
    IProgressMonitor monitor)
    throws Exception {
    Content<Instance> c = getHandler().computeContent(responseObject, monitor);
    // A null from the wrapped handler is passed through without wrapping, because the
    // UIInstanceContent constructor rejects null content.
    return c != null ? new UIInstanceContent(c) : null;
  }

  @Override
  public Content<Instance> computeContent(Object source, String[] mediaTypes,
    IProgressMonitor monitor)
    throws Exception {
    Content<Instance> c = getHandler().computeContent(source, mediaTypes,
      monitor);
    // Uses the same null pass-through as the response-object overload.
    return c != null ? new UIInstanceContent(c) : null;
  }

}
