/*
 * Checks that the REST API and type models keep their shape and pass EMF validation. One test
 * builds a path tree holding a request and a domain of types, saves both roots into one XMI file
 * in the view project under the REST service content type, reads the file back and compares the
 * two trees. The other test shows that validation depends on every path having a value.
 */
package oracle.eclipse.tools.rest.ide.tests;

import static oracle.eclipse.tools.rest.ide.tests.Fixture.named;
import static oracle.eclipse.tools.rest.ide.tests.Fixture.pair;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.Test;

import oracle.eclipse.tools.adf.dtrt.util.emf.EMFUtil;
import oracle.eclipse.tools.rest.api.APIFactory;
import oracle.eclipse.tools.rest.api.BodyInput;
import oracle.eclipse.tools.rest.api.HTTPMethod;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.Representation;
import oracle.eclipse.tools.rest.api.RepresentationOutput;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.RequestInputType;
import oracle.eclipse.tools.rest.api.RequestOutputType;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.ComplexType;
import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.type.SimpleType;
import oracle.eclipse.tools.type.TypeFactory;
import oracle.eclipse.tools.type.TypePackage;
import oracle.eclipse.tools.type.UniqueIndex;

/** The EMF models stored as XMI under the REST service content type. */
public class ModelTest {
    /**
     * Serves both as the content type when the resource is created and as the id the workspace
     * must detect for the saved file.
     */
    private static final String CONTENT_TYPE = "oracle.eclipse.tools.rest.api";

    @Test
    public void restServiceTreeSurvivesXmiInTheWorkspace() throws Exception {
	APIFactory api = APIFactory.eINSTANCE;
	Root root = api.createRoot();
	root.setName("shop");
	Path orders = api.createPath(), byId = api.createPath();
	orders.setValue("orders");
	byId.setValue("{id}");
	root.getPaths().add(orders);
	orders.getPaths().add(byId);
	Request request = Fixture.request(HTTPMethod.PUT, "Accept", "application/json");
	request.setName("updateOrder");
	request.getQueryParameters().add(pair(api.createQueryParameter(), "dryRun", "true"));
	BodyInput body = api.createBodyInput();
	body.setContent("{\"total\":1}");
	request.setInput(body);
	byId.getRequests().add(request);

	Domain domain = TypeFactory.eINSTANCE.createDomain();
	domain.setName("types");
	SimpleType number = named(TypePackage.Literals.SIMPLE_TYPE, "Number");
	ComplexType order = named(TypePackage.Literals.COMPLEX_TYPE, "Order");
	Attribute id = named(TypePackage.Literals.ATTRIBUTE, "id"), total = named(TypePackage.Literals.ATTRIBUTE, "total");
	// Both attributes point at the same Number type, and the unique index below refers to id, so
	// the saved file has to keep references between objects.
	id.eSet(TypePackage.Literals.ATTRIBUTE__TYPE, number);
	total.eSet(TypePackage.Literals.ATTRIBUTE__TYPE, number);
	order.getAttributes().addAll(List.of(id, total));
	UniqueIndex index = TypeFactory.eINSTANCE.createUniqueIndex();
	index.getAttributes().add(id);
	order.getUniqueIndexes().add(index);
	domain.getTypes().addAll(List.of(number, order));
	RepresentationOutput output = api.createRepresentationOutput();
	Representation representation = api.createRepresentation();
	// The representation reaches from the API root into the type domain; both roots are saved in
	// one resource, so this reference stays inside the file.
	representation.setType(order);
	output.getRepresentations().add(representation);
	request.setOutput(output);

	IFile file = Fixture.viewProject().getFile("model.xmi");
	// A platform resource URI writes through the workspace, so the result is an IFile whose
	// content type can be checked.
	Resource resource = new ResourceSetImpl().createResource(URI.createPlatformResourceURI(file.getFullPath().toString(), true), CONTENT_TYPE);
	resource.getContents().addAll(List.of(root, domain));
	resource.save(null);

	// The saved file must be recognized as a REST service from its content, not only from the id
	// passed when the resource was created.
	assertEquals(CONTENT_TYPE, file.getContentDescription().getContentType().getId());
	Resource loaded = EMFUtil.load(new ResourceSetImpl(), file, CONTENT_TYPE);
	// EcoreUtil.equals compares the two content lists deeply, including attribute values and
	// references.
	assertTrue(EcoreUtil.equals(resource.getContents(), loaded.getContents()), "same tree after reading back");
	Request loadedRequest = ((Root) loaded.getContents().get(0)).getPaths().get(0).getPaths().get(0).getRequests().get(0);
	// The input and output types are never set directly; they follow from the BodyInput and
	// RepresentationOutput the request holds.
	assertEquals(RequestInputType.BODY, loadedRequest.getInputType());
	assertEquals(RequestOutputType.REPRESENTATION, loadedRequest.getOutputType());
	assertEquals(Diagnostic.OK, Diagnostician.INSTANCE.validate(loaded.getContents().get(0)).getSeverity());
    }

    @Test
    public void pathWithoutValueFailsValidation() {
	Root root = APIFactory.eINSTANCE.createRoot();
	Path parent = APIFactory.eINSTANCE.createPath(), child = APIFactory.eINSTANCE.createPath();
	parent.setValue("orders");
	parent.getPaths().add(child);
	root.getPaths().add(parent);
	// The child path has no value, so validating from the root reports an error.
	assertEquals(Diagnostic.ERROR, Diagnostician.INSTANCE.validate(root).getSeverity());
	child.setValue("{id}");
	// Giving the child a value is enough to make the whole tree valid.
	assertEquals(Diagnostic.OK, Diagnostician.INSTANCE.validate(root).getSeverity());
    }
}
