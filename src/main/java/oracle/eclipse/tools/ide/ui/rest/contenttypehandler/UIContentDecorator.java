/*
 * Wraps an existing content object so that it gains the UI control creation of the base UI content
 * class. The raw value, the label, and the type inference and merge calls are all forwarded to the
 * wrapped object. Each of these goes through getContent(), which subclasses may override. Disposal
 * is passed on only when getContent() returns a non-null object.
 */
package oracle.eclipse.tools.ide.ui.rest.contenttypehandler;

import java.util.Collection;
import java.util.Objects;

import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandler;
import oracle.eclipse.tools.util.type.inferencer.DataTypeAnalyser;
import oracle.eclipse.tools.util.type.inferencer.JSONDataAnalyser;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A decorator for {@link ContentTypeHandler.Content} implementors that implement {@link
 * IUIContent}.
 *
 * @param <T> The type of content held.
 * @see #getContent()
 */
public abstract class UIContentDecorator<T>
  extends BaseUIContent<T> {

  private ContentTypeHandler.Content<T> content;

  public UIContentDecorator(ContentTypeHandler.Content<T> content) {
    this.content = Objects.requireNonNull(content);
  }
  /**
   * Leaves the wrapped content null. A subclass using this constructor must override getContent(),
   * because the final delegating methods call it and would throw NullPointerException on null.
   */
  protected UIContentDecorator() {
  }

  @Override
  public void dispose() {
    // Goes through getContent() rather than the field, so the content that gets disposed is the
    // one an overriding subclass supplies.
    ContentTypeHandler.Content<T> c = getContent();
    if (c != null) {
      c.dispose();
    }
  }

  /**
   * Obtains the wrapped {@link ContentTypeHandler.Content}.
   *
   * @return The {@link ContentTypeHandler.Content}.
   */
  public ContentTypeHandler.Content<T> getContent() {
    return this.content;
  }

  @Override
  public final T getRawContent() {
    return getContent().getRawContent();
  }

  @Override
  public final String getContentTypeLabel() {
    return getContent().getContentTypeLabel();
  }

  @Override
  public final boolean canInferTypes() {
    return getContent().canInferTypes();
  }

  @Override
  public final DataTypeAnalyser inferTypes(Domain domain,
    JSONDataAnalyser.NameHandler nameHandler, String name, IProgressMonitor progressMonitor)
    throws Exception {
    return getContent().inferTypes(domain, nameHandler, name, progressMonitor);
  }

  @Override
  public final Collection<? extends Type> mergeTypes(
    DataTypeAnalyser dataTypeInferenceAnalyser, IProgressMonitor progressMonitor)
    throws Exception {
   return getContent().mergeTypes(dataTypeInferenceAnalyser, progressMonitor);
  }
}
