package oracle.eclipse.tools.util.rest.client;

import java.util.Collection;

import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.util.type.inferencer.DataTypeAnalyser;
import oracle.eclipse.tools.util.type.inferencer.JSONDataAnalyser;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Turns the entity of a response, or a raw source, into a content of a media type it handles.
 */
public interface ContentTypeHandler<T> {
    /** The parsed content of an entity. */
    interface Content<T> {
        /** @return the parsed value, for example the root instance. */
        T getRawContent();

        String getContentTypeLabel();

        boolean canInferTypes();

        /** Infers the data types of the content into new types named after <code>name</code>, not added to the domain. */
        DataTypeAnalyser inferTypes(Domain domain, JSONDataAnalyser.NameHandler nameHandler, String name, IProgressMonitor monitor) throws Exception;

        /** Merges the analysed types that match existing domain types into them; returns the merged analysed types. */
        Collection<? extends Type> mergeTypes(DataTypeAnalyser analyser, IProgressMonitor monitor) throws Exception;

        void dispose();
    }

    /** @return the content of the response entity, <code>null</code> when its media type is not handled. */
    Content<T> computeContent(ResponseObject response, IProgressMonitor monitor) throws Exception;

    /**
     * @param source
     *        A <code>String</code>, <code>byte[]</code> or <code>InputStream</code>.
     * @return the content, <code>null</code> when the media types are not handled.
     */
    Content<T> computeContent(Object source, String[] mediaTypes, IProgressMonitor monitor) throws Exception;
}
