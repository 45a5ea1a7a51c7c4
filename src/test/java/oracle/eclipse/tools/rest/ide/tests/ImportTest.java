/*
 * Checks how content and REST definitions become model objects in a REST service context. JSON
 * text is parsed by content, which picks a handler from both the text and its media type;
 * inferTypes or the context's computeTypes then turn it into complex types and attributes. Import
 * commands write paths, requests and types into the context, and a single undo is expected to
 * remove everything one command added. RAML imports go through importRAML, whose options choose
 * what is imported, which requests are skipped and how a clash with existing requests is resolved.
 */
package oracle.eclipse.tools.rest.ide.tests;

import static oracle.eclipse.tools.rest.ide.tests.Fixture.domain;
import static oracle.eclipse.tools.rest.ide.tests.Fixture.names;
import static oracle.eclipse.tools.rest.ide.tests.Fixture.root;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.Test;

import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.ide.rest.context.IImportClientDataCommand;
import oracle.eclipse.tools.ide.rest.context.IImportRESTDataCommand;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.rest.api.HTTPMethod;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.RepresentationOutput;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.RequestOutputType;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.rest.client.ClientObject;
import oracle.eclipse.tools.rest.raml.gen.RESTModelGeneratorFactory;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.ComplexType;
import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.type.TypeFactory;
import oracle.eclipse.tools.type.TypePackage;
import oracle.eclipse.tools.util.rest.client.ClientUtil;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandler;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandlerFactoryImpl;
import oracle.eclipse.tools.util.type.inferencer.DataTypeAnalyser;

/** Client data, JSON example, JSON Schema and RAML imports. */
public class ImportTest {
    /**
     * A sample order with a number id, a nested customer object and a lines array whose two
     * elements have different keys (qty in one, a null note in the other); it is used to check how
     * nested and array types are named and merged.
     */
    private static final String ORDER = "{\"id\":1,\"customer\":{\"name\":\"a\"},\"lines\":[{\"sku\":\"x\",\"qty\":2},{\"sku\":\"y\",\"note\":null}]}";

    /** Parsed content, as ImportRESTDataWizard gets it for a response or pasted text. */
    private static ContentTypeHandler.Content<?> content(String text, String mimeType) throws Exception {
	// getMediaType turns the MIME string into the array form the handler factory takes, and
	// computeContent parses the text, throwing on malformed JSON.
	String[] mediaType = ClientUtil.getMediaType(mimeType);
	return ContentTypeHandlerFactoryImpl.INSTANCE.getContentTypeHandler(text, mediaType).computeContent(text, mediaType, null);
    }

    private static DataTypeAnalyser infer(Domain domain, String text, String mimeType) throws Exception {
	// The identity function keeps the inferred names as they appear in the data, and Order names
	// the top-level type.
	return content(text, mimeType).inferTypes(domain, name -> name, "Order", null);
    }

    private static ComplexType type(List<? extends Type> types, String name) {
	// Fails with NoSuchElementException when no type has the name, and with ClassCastException
	// when the match is not complex.
	return (ComplexType) types.stream().filter(t -> name.equals(t.getName())).findFirst().orElseThrow();
    }

    private static Attribute attribute(ComplexType type, String name) {
	return type.getAttributes().stream().filter(a -> name.equals(a.getName())).findFirst().orElseThrow();
    }

    @Test
    public void clientRequestAndInferredTypesAreImportedAndUndoRemovesThem() throws Exception {
	IRESTServiceContext context = Fixture.newContext("client-import.xmi");
	ClientObject client = new ClientObject();
	client.setAddress("http://127.0.0.1:8080/shop/orders");
	client.setRequest(Fixture.request(HTTPMethod.GET, "Accept", "application/json"));
	// Before the import, nothing in the new service matches the client's address.
	assertNull(context.findAPIObject(client));
	ContentTypeHandler.Content<?> content = content(ORDER, "application/json; charset=UTF-8");
	IImportClientDataCommand command = context.createCommand(IImportClientDataCommand.class);
	// The types are computed from the same content the command receives, with Order as the name of
	// the top-level type.
	command.setTypeData(content, context.computeTypes(content, "Order", null), false);
	// The base URL becomes the first path and the rest of the address, orders, becomes its child;
	// the request is named getOrders and its output is a representation.
	command.setClientObjectData(client, "http://127.0.0.1:8080/shop", "getOrders", RequestOutputType.REPRESENTATION);
	Fixture.execute(context, command);

	Root root = root(context);
	Path shop = root.getPaths().get(0), orders = shop.getPaths().get(0);
	assertEquals(List.of("http://127.0.0.1:8080/shop", "orders"), List.of(shop.getValue(), orders.getValue()));
	Request request = orders.getRequests().get(0);
	assertEquals("getOrders", request.getName());
	assertEquals("Accept", request.getHeaders().get(0).getName());
	// The inferred types are added in the order they are found: the top-level Order, then the
	// customer object, then the element type of the lines array.
	assertEquals(List.of("Order", "customer", "lines"), names(domain(context).getTypes()));
	assertSame(type(domain(context).getTypes(), "Order"), ((RepresentationOutput) request.getOutput()).getRepresentations().get(0).getType());
	// After the import, the same client address maps onto the new path and request with no
	// segments left over.
	assertTrue(context.findAPIObject(client).isPerfectMatch());

	// One undo reverses the whole command, so both the paths and the inferred types go away.
	context.undo(null);
	assertTrue(root.getPaths().isEmpty() && domain(context).getTypes().isEmpty());
	context.dispose();
    }

    @Test
    public void partialMatchAddsOnlyTheUnmatchedSegments() throws Exception {
	IRESTServiceContext context = Fixture.newContext("partial-import.xmi");
	ClientObject client = new ClientObject();
	client.setAddress("http://127.0.0.1:8080/shop/orders");
	client.setRequest(Fixture.request(HTTPMethod.GET));
	IImportClientDataCommand command = context.createCommand(IImportClientDataCommand.class);
	// a copy runs with the root path of the original
	Fixture.execute(context, command.setClientObjectData(client, "http://127.0.0.1:8080/shop", "getOrders", null).clone());
	// The clone wrote the base path, so the next match finds shop and orders already in the tree.
	assertEquals("http://127.0.0.1:8080/shop", root(context).getPaths().get(0).getValue());
	// Adding two segments to the address leaves /shop/orders matched and 7 and lines unmatched.
	client.setAddress("http://127.0.0.1:8080/shop/orders/7/lines");
	ClientUtil.APIObjectMatch match = context.findAPIObject(client);
	assertEquals(List.of("7", "lines"), List.of(match.getClientUnmatchedSegments()));
	command = context.createCommand(IImportClientDataCommand.class);
	// Given the match, the command builds only the unmatched segments under orders; the size check
	// of one below confirms that no second base path is added.
	Fixture.execute(context, command.setClientObjectData(client, match, false, "getLines", null));
	Path orders = root(context).getPaths().get(0).getPaths().get(0);
	assertEquals(1, root(context).getPaths().size());
	// The new request sits on lines, which lies under 7, two levels below orders.
	assertEquals("getLines", orders.getPaths().get(0).getPaths().get(0).getRequests().get(0).getName());
	context.dispose();
    }

    @Test
    public void jsonExampleGivesComplexTypesWithAttributes() throws Exception {
	// A context that was never saved still computes types and names the instance type from the
	// given root name.
	IRESTServiceContext unsaved = (IRESTServiceContext) DTRTUtil.createContext(Fixture.viewProject().getFile("unsaved.xmi"), IRESTServiceContext.class);
	unsaved.initialize(null); // a new service, no file yet, as the New wizard starts it
	assertEquals("Order", unsaved.computeTypes(content(ORDER, "application/json"), "Order", null).getInstanceType().getName());
	unsaved.dispose();
	// The rest of the test infers into a fresh, empty domain, so no name clash renames the types.
	DataTypeAnalyser analyser = infer(TypeFactory.eINSTANCE.createDomain(), ORDER, "application/json");
	assertEquals(List.of("Order", "customer", "lines"), names(analyser.getTypes()));
	ComplexType order = type(analyser.getTypes(), "Order"), lines = type(analyser.getTypes(), "lines");
	assertSame(order, analyser.getInstanceType());
	assertEquals(List.of("id", "customer", "lines"), names(order.getAttributes()));
	assertSame(type(analyser.getTypes(), "customer"), attribute(order, "customer").getType());
	assertTrue(attribute(order, "lines").isMultiple() && !attribute(order, "customer").isMultiple());
	// Both elements of lines give one type whose attributes are the union in first-seen order: sku
	// and qty from the first element, and note from the second even though its value is null.
	assertEquals(List.of("sku", "qty", "note"), names(lines.getAttributes()), "elements of an array merge into one type");
	// A number such as id gets a type that is not complex.
	assertTrue(attribute(order, "id").getType() != null && !(attribute(order, "id").getType() instanceof ComplexType));
    }

    @Test
    public void nestedObjectNamedLikeTheRootGetsATypeOfItsOwn() throws Exception {
	// The root is named items, the same as the nested store.items object and the top-level items
	// array, which forces a name clash.
	String items = "{\"owner\":\"alice\",\"store\":{\"items\":{\"id\":3}},\"items\":[{\"id\":1,\"tags\":[\"tea\"]},{\"id\":2,\"name\":\"watch\"}]}";
	DataTypeAnalyser analyser = content(items, "application/json").inferTypes(TypeFactory.eINSTANCE.createDomain(), name -> name, "items", null);
	// The root takes the name items, so the element type becomes items2 and the store object gets
	// store.
	assertEquals(List.of("items", "store", "items2"), names(analyser.getTypes()));
	ComplexType root = type(analyser.getTypes(), "items"), element = type(analyser.getTypes(), "items2");
	assertSame(root, analyser.getInstanceType());
	assertEquals(List.of("owner", "store", "items"), names(root.getAttributes()));
	assertSame(element, attribute(root, "items").getType());
	// Objects under one key share a type wherever they appear: store.items {"id":3} and the array
	// elements all map to items2, which has id from all of them, tags from the first element and
	// name from the second.
	assertSame(element, attribute(type(analyser.getTypes(), "store"), "items").getType(), "nested objects of one name still merge");
	assertEquals(List.of("id", "tags", "name"), names(element.getAttributes()));
    }

    @Test
    public void mergeCompletesTheMatchingDomainType() throws Exception {
	Domain domain = TypeFactory.eINSTANCE.createDomain();
	// The domain already holds an Order with only id, so the inferred top-level type cannot take
	// that name.
	ComplexType existing = Fixture.named(TypePackage.Literals.COMPLEX_TYPE, "Order");
	existing.getAttributes().add(Fixture.named(TypePackage.Literals.ATTRIBUTE, "id"));
	domain.getTypes().add(existing);
	ContentTypeHandler.Content<?> content = content(ORDER, "application/json");
	DataTypeAnalyser analyser = content.inferTypes(domain, name -> name, "Order", null);
	ComplexType analysed = (ComplexType) analyser.getInstanceType();
	// The clash renames the new type to Order2, yet the analyser still pairs it with the existing
	// Order.
	assertEquals("Order2", analysed.getName());
	assertSame(existing, analyser.getDomainMatchingType(analysed));
	// mergeTypes reports the analysed type it merged and adds the missing attributes to the
	// existing type: customer and lines join id, and id is not added a second time.
	assertEquals(List.of(analysed), List.copyOf(content.mergeTypes(analyser, null)));
	assertEquals(List.of("id", "customer", "lines"), names(existing.getAttributes()));
    }

    @Test
    public void jsonSchemaGivesComplexTypesWithAttributes() throws Exception {
	String schema = "{\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"integer\"},\"customer\":{\"$ref\":\"#/definitions/Customer\"},"
		+ "\"tags\":{\"type\":\"array\",\"items\":{\"type\":\"string\"}}},"
		+ "\"definitions\":{\"Customer\":{\"type\":\"object\",\"properties\":{\"name\":{\"type\":\"string\"}}}}}";
	DataTypeAnalyser analyser = infer(TypeFactory.eINSTANCE.createDomain(), schema, "application/schema+json");
	// With a schema, the top-level type takes the given root name Order, while the definition
	// reached through $ref keeps its own name, Customer.
	assertEquals(List.of("Order", "Customer"), names(analyser.getTypes()));
	ComplexType order = type(analyser.getTypes(), "Order");
	assertEquals(List.of("id", "customer", "tags"), names(order.getAttributes()));
	assertSame(type(analyser.getTypes(), "Customer"), attribute(order, "customer").getType());
	// An array property of strings becomes a multiple attribute.
	assertTrue(attribute(order, "tags").isMultiple());
	assertEquals(List.of("name"), names(type(analyser.getTypes(), "Customer").getAttributes()));
    }

    @Test
    public void invalidOrNonJsonContentCannotBeTyped() throws Exception {
	// Truncated JSON fails while it is being parsed, before any type inference.
	assertThrows(Exception.class, () -> content("{\"id\":", "application/json"));
	// Plain text gets a handler that parses it but cannot infer types.
	assertFalse(content("plain", "text/plain").canInferTypes());
    }

    /**
     * A RAML 1.0 document with types Customer and Order and an /orders resource: GET with a page
     * query parameter and an Order[] response, POST with an Order body, and /orders/{id} with a
     * named GET and a DELETE.
     */
    private static final String RAML = String.join("\n", "#%RAML 1.0", "title: Shop", "baseUri: http://example.com/api",
	"types:", "  Customer:", "    properties:", "      name: string", "  Order:", "    properties:", "      id: integer",
	"      customer: Customer", "/orders:", "  get:", "    queryParameters:", "      page: integer", "    responses:", "      200:",
	"        body:", "          application/json:", "            type: Order[]", "  post:", "    body:", "      application/json:",
	"        type: Order", "  /{id}:", "    get:", "      displayName: getOrder", "    delete:", "");

    private static void importRAML(IRESTServiceContext context, String raml, Set<String> importTypes, Set<String> excluded, String conflict)
	    throws Exception {
	// importTypes selects restAPI, dataType or both; excludedPaths holds entries written as
	// path#METHOD, such as /orders/{id}#DELETE; conflictOption decides what a second import does
	// with matching requests; mergeDataTypes is passed as null.
	Map<String, Object> options = new HashMap<>();
	options.put("importTypes", importTypes);
	options.put("mergeDataTypes", null);
	options.put("excludedPaths", excluded);
	options.put("conflictOption", conflict);
	IImportRESTDataCommand command = context.createCommand(IImportRESTDataCommand.class);
	// The generator parses the RAML with these options, and running the command applies the result
	// to the context.
	command.setRESTServiceModelGenerator(RESTModelGeneratorFactory.INSTANCE.getRAMLToRESTModelGenerator(raml, options));
	Fixture.execute(context, command);
    }

    @Test
    public void ramlImportAddsChosenPathsRequestsAndTypesAndUndoRemovesThem() throws Exception {
	IRESTServiceContext context = Fixture.newContext("raml.xmi");
	importRAML(context, RAML, Set.of("restAPI", "dataType"), Set.of("/orders/{id}#DELETE"), null);
	// The baseUri becomes the top path, with orders and {id} nested under it.
	Path base = root(context).getPaths().get(0), orders = base.getPaths().get(0), byId = orders.getPaths().get(0);
	assertEquals(List.of("http://example.com/api", "orders", "{id}"), List.of(base.getValue(), orders.getValue(), byId.getValue()));
	assertEquals(List.of(HTTPMethod.GET, HTTPMethod.POST), orders.getRequests().stream().map(Request::getMethod).toList());
	// The excluded DELETE is left out, and the GET takes its name from displayName.
	assertEquals(List.of("getOrder"), names(byId.getRequests()), "the unchecked DELETE is left out");
	assertEquals(Set.of("Customer", "Order"), Set.copyOf(names(domain(context).getTypes())));
	RepresentationOutput output = (RepresentationOutput) orders.getRequests().get(0).getOutput();
	assertSame(type(domain(context).getTypes(), "Order"), output.getRepresentations().get(0).getType());
	// The Order[] response becomes a multiple representation of the imported Order type.
	assertTrue(output.getRepresentations().get(0).isMultiple());
	assertEquals("page", orders.getRequests().get(0).getQueryParameters().get(0).getName());

	// One undo removes the paths, requests and types of the whole import.
	context.undo(null);
	assertTrue(root(context).getPaths().isEmpty() && domain(context).getTypes().isEmpty());
	context.dispose();
    }

    @Test
    public void secondRamlImportMergesOrReplacesAsChosen() throws Exception {
	IRESTServiceContext context = Fixture.newContext("raml-conflict.xmi");
	importRAML(context, RAML, Set.of("restAPI"), Set.of(), null);
	// The second document names the /orders GET listOrders and swaps its page parameter for size,
	// so it clashes with the first import.
	String second = RAML.replace("    queryParameters:\n      page: integer", "    displayName: listOrders\n    queryParameters:\n      size: integer");
	for (String conflict : new String[] { "mergeOnConflict", "replaceOnConflict" }) {
	    // Each conflict option runs against the same state, because the undo at the end of each
	    // pass drops that pass's import.
	    importRAML(context, second, Set.of("restAPI"), Set.of(), conflict);
	    List<Request> requests = root(context).getPaths().get(0).getPaths().get(0).getRequests();
	    assertEquals(2, requests.size(), conflict);
	    Request get = requests.get(0);
	    boolean merged = conflict.equals("mergeOnConflict");
	    // Merging keeps the first import's name, get, and adds size after page; replacing takes
	    // listOrders with size only. Both keep GET and POST, so the count stays at two.
	    assertEquals(merged ? "get" : "listOrders", get.getName());
	    assertEquals(merged ? List.of("page", "size") : List.of("size"), names(get.getQueryParameters()));
	    context.undo(null);
	}
	context.dispose();
    }

    @Test
    public void dataTypeOnlyImportAddsNoPathsAndNonRamlIsRefused() throws Exception {
	IRESTServiceContext context = Fixture.newContext("raml-types.xmi");
	// Only data types are imported, Customer and Order, and no paths.
	importRAML(context, RAML, Set.of("dataType"), Set.of(), null);
	assertTrue(root(context).getPaths().isEmpty());
	assertEquals(2, domain(context).getTypes().size());
	// Without the RAML header line the text is refused with a CoreException, and the model is left
	// as it was.
	assertThrows(CoreException.class, () -> importRAML(context, "title: Shop\n/orders:\n  get:\n", Set.of("restAPI", "dataType"), Set.of(), null));
	assertEquals(2, domain(context).getTypes().size());
	assertTrue(root(context).getPaths().isEmpty());
	context.dispose();
    }
}
