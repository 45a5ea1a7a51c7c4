/*
 * Parses response entities or raw sources into Instance trees, choosing among four kinds (JSON
 * Schema, JSON, XML, text) by media type. Each Kind has one Handler, stored in the handlers list
 * at the kind's ordinal, and a handler only answers when its kind is the first kind in declaration
 * order that accepts any of the given media types, so exactly one handler claims a set of media
 * types. JSON and XML are converted recursively into Instance children, typed through domain
 * helpers built on the one shared resource set. The resulting InstanceContent keeps the raw JSON
 * tree as well, so that JSON Schema content can infer types from the schema document itself.
 */
package oracle.eclipse.tools.util.rest.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.type.Instance;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.type.TypeFactory;
import oracle.eclipse.tools.util.type.domainhelper.JSONDomainHelper;
import oracle.eclipse.tools.util.type.domainhelper.SimpleXMLDomainHelper;
import oracle.eclipse.tools.util.type.inferencer.DataTypeAnalyser;
import oracle.eclipse.tools.util.type.inferencer.JSONDataAnalyser;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.w3c.dom.Node;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * The content type handlers of the REST client: JSON, JSON Schema, XML and text entities become {@link Instance} trees.
 */
public class ContentTypeHandlerFactoryImpl {
    public static final ContentTypeHandlerFactoryImpl INSTANCE = new ContentTypeHandlerFactoryImpl();

    /**
     * Declaration order decides precedence: SCHEMA must come before JSON because
     * "application/schema+json" also ends with "+json", and moving it would make that media type
     * parse as plain JSON.
     */
    private enum Kind {
        SCHEMA("JSON Schema", m -> m.equals("application/schema+json")), //$NON-NLS-1$ //$NON-NLS-2$
        JSON("JSON", m -> m.endsWith("/json") || m.endsWith("+json")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        XML("XML", m -> m.endsWith("/xml") || m.endsWith("+xml")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TEXT("Text", m -> m.startsWith("text/")); //$NON-NLS-1$ //$NON-NLS-2$

        final String label;
        final Predicate<String> accepts;

        Kind(String label, Predicate<String> accepts) {
            this.label = label;
            this.accepts = accepts;
        }

        /**
         * Accepts when any one of the media types matches, so ["text/plain", "application/json"]
         * is accepted by both JSON and TEXT; a null array is accepted by no kind.
         */
        boolean accepts(String[] mediaTypes) {
            return mediaTypes != null && Arrays.stream(mediaTypes).anyMatch(accepts);
        }
    }

    /** The types of the instances come from the default domains loaded into this resource set. */
    private final ResourceSet resourceSet = new ResourceSetImpl();
    /**
     * Built in Kind order so that handlers.get(kind.ordinal()) returns that kind's handler;
     * reordering this list would break getContentTypeHandler.
     */
    private final List<ContentTypeHandler<Instance>> handlers = Arrays.stream(Kind.values())
            .<ContentTypeHandler<Instance>>map(Handler::new).toList();

    /** @return the handlers, the more specific media types first. */
    public List<ContentTypeHandler<Instance>> getContentTypeHandlers() {
        return handlers;
    }

    /** @return the handler of the first media type that is handled, or <code>null</code>. */
    public ContentTypeHandler<?> getContentTypeHandler(Object source, String[] mediaType) {
        // The kind is picked by declaration order rather than by the position of the media type in
        // the array, so ["text/plain", "application/xml"] yields the XML handler; the source is
        // not looked at.
        return Arrays.stream(Kind.values()).filter(k -> k.accepts(mediaType)).findFirst().map(k -> handlers.get(k.ordinal())).orElse(null);
    }

    private final class Handler implements ContentTypeHandler<Instance> {
        private final Kind kind;

        Handler(Kind kind) {
            this.kind = kind;
        }

        @Override
        public Content<Instance> computeContent(ResponseObject response, IProgressMonitor monitor) throws Exception {
            return response.hasEntity() && response.getEntity() != null ? computeContent(response.getEntity(), response.getMediaType(), monitor) : null;
        }

        @Override
        public Content<Instance> computeContent(Object source, String[] mediaTypes, IProgressMonitor monitor) throws Exception {
            // Returns null unless this kind is the first one accepting the media types; for
            // ["application/schema+json"] the JSON handler returns null and only the SCHEMA
            // handler parses it.
            if (!kind.accepts(mediaTypes) || Arrays.stream(Kind.values()).filter(k -> k.accepts(mediaTypes)).findFirst().get() != kind) {
                return null;
            }
            // A byte array or InputStream is decoded as UTF-8, whatever charset the response
            // declared; the stream is read fully.
            String text = source instanceof String ? (String) source
                    : new String(source instanceof byte[] ? (byte[]) source : ((InputStream) source).readAllBytes(), StandardCharsets.UTF_8);
            switch (kind) {
            case XML:
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                // With this feature set, any document that declares a DOCTYPE fails to parse with
                // an exception instead of producing content.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
                Node document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
                return new InstanceContent(kind, toInstance(document, new SimpleXMLDomainHelper(resourceSet)), null);
            case TEXT:
                return new InstanceContent(kind, createInstance(null, text, null), null);
            // Reached by both SCHEMA and JSON; the parsed JsonElement is kept only so a schema can
            // be analysed directly later.
            default:
                if (text.isBlank()) {
                    return null; // no JSON document (the parser would take it for null)
                }
                JsonElement json = JsonParser.parseString(text);
                return new InstanceContent(kind, toInstance(null, json, new JSONDomainHelper(resourceSet)), json);
            }
        }
    }

    private static Instance createInstance(String typeName, Object value, Type type) {
        Instance instance = TypeFactory.eINSTANCE.createInstance();
        instance.setTypeName(typeName);
        instance.setValue(value);
        instance.setType(type);
        return instance;
    }

    /**
     * Object members become children named by their keys; array elements become children that
     * reuse the array's own name, so the items of "tags" are each named "tags".
     */
    private static Instance toInstance(String name, JsonElement json, JSONDomainHelper helper) {
        if (json.isJsonObject()) {
            Instance instance = createInstance(name, null, helper.typeObject());
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                instance.getChildren().add(toInstance(e.getKey(), e.getValue(), helper));
            }
            return instance;
        }
        if (json.isJsonArray()) {
            Instance instance = createInstance(name, null, helper.typeArray());
            json.getAsJsonArray().forEach(e -> instance.getChildren().add(toInstance(name, e, helper)));
            return instance;
        }
        if (json.isJsonNull()) {
            return createInstance(name, null, helper.typeNull());
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        return p.isBoolean() ? createInstance(name, p.getAsBoolean(), helper.typeBoolean())
                : p.isNumber() ? createInstance(name, toNumber(p.getAsString()), helper.typeNumber()) : createInstance(name, p.getAsString(), helper.typeString());
    }

    /**
     * Integral values within long range become a Long, e.g. "42" gives 42L; "4.2", "1e3" or
     * "9223372036854775808" fail Long parsing and become a BigDecimal, so no precision is lost.
     */
    private static Number toNumber(String s) {
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            return new BigDecimal(s);
        }
    }

    /**
     * Only document, element, CDATA, comment and text nodes map to instances; every other node
     * kind returns null and is skipped by addChildren.
     */
    private static Instance toInstance(Node node, SimpleXMLDomainHelper helper) {
        switch (node.getNodeType()) {
        case Node.DOCUMENT_NODE:
            Instance document = createInstance(null, null, helper.typeDocument());
            addChildren(document, node, helper);
            return document;
        case Node.ELEMENT_NODE:
            Instance element = createInstance(node.getNodeName(), null, helper.typeElement());
            for (int i = 0; i < node.getAttributes().getLength(); i++) {
                Node attribute = node.getAttributes().item(i);
                // Attributes come first among the children, named with an "@" prefix and left
                // without a type.
                element.getChildren().add(createInstance('@' + attribute.getNodeName(), attribute.getNodeValue(), null));
            }
            addChildren(element, node, helper);
            // An element holding only text shows it as its value.
            if (element.getChildren().size() == 1 && element.getChildren().get(0).getType() == helper.typeText()) {
                // Because attributes are children too, the text of <a x="1">t</a> is not
                // collapsed: that element has two children, while <a>t</a> ends with value "t" and
                // no children.
                element.setValue(element.getChildren().remove(0).getValue());
            }
            return element;
        case Node.CDATA_SECTION_NODE:
            return createInstance(null, node.getNodeValue(), helper.typeCDATA());
        case Node.COMMENT_NODE:
            return createInstance(null, node.getNodeValue(), helper.typeComment());
        case Node.TEXT_NODE:
            // Whitespace-only text between elements is dropped; other text is trimmed.
            return node.getNodeValue().isBlank() ? null : createInstance(null, node.getNodeValue().trim(), helper.typeText());
        default:
            return null;
        }
    }

    private static void addChildren(Instance instance, Node node, SimpleXMLDomainHelper helper) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            Instance childInstance = toInstance(child, helper);
            if (childInstance != null) {
                instance.getChildren().add(childInstance);
            }
        }
    }

    /** An instance tree; JSON and JSON Schema content can infer types. */
    private static final class InstanceContent implements ContentTypeHandler.Content<Instance> {
        private final Kind kind;
        private Instance root;
        private JsonElement json;

        InstanceContent(Kind kind, Instance root, JsonElement json) {
            this.kind = kind;
            this.root = root;
            this.json = json;
        }

        @Override
        public Instance getRawContent() {
            return root;
        }

        @Override
        public String getContentTypeLabel() {
            return kind.label;
        }

        @Override
        public boolean canInferTypes() {
            return kind == Kind.JSON || kind == Kind.SCHEMA;
        }

        @Override
        public DataTypeAnalyser inferTypes(Domain domain, JSONDataAnalyser.NameHandler nameHandler, String name, IProgressMonitor monitor) throws Exception {
            // Only JSON and JSON Schema content can infer types; XML and text content throw here,
            // so callers should check canInferTypes first.
            if (!canInferTypes()) {
                throw new UnsupportedOperationException();
            }
            JSONDataAnalyser analyser = new JSONDataAnalyser(domain, nameHandler);
            // Schema content is analysed from the raw JSON tree, plain JSON from the Instance tree
            // built from it.
            return kind == Kind.SCHEMA ? analyser.analyseSchema(json, name, monitor) : analyser.analyseInstance(root, name, monitor);
        }

        @Override
        public Collection<? extends Type> mergeTypes(DataTypeAnalyser analyser, IProgressMonitor monitor) throws Exception {
            // Expects the analyser returned by inferTypes; any other DataTypeAnalyser fails the
            // cast.
            return ((JSONDataAnalyser) analyser).mergeTypes(monitor);
        }

        @Override
        public void dispose() {
            // Drops both trees so they can be collected; afterwards getRawContent returns null and
            // inferTypes cannot work.
            root = null;
            json = null;
        }
    }
}
