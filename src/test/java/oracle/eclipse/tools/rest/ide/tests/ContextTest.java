/*
 * Tests the REST service model through IRESTServiceContext, with contexts and projects made by the
 * test fixture. Objects are created under the root or the domain by type descriptor, and results
 * are read from the EMF model behind the context. The tests cover undo, redo, save and reopen, and
 * refusal of children a parent cannot hold. They also cover reporting an outside edit of the saved
 * file and reloading on reset, validation of an empty path value, built-in types resolving after
 * reopen, and which projects get a context at all.
 */
package oracle.eclipse.tools.rest.ide.tests;

import static oracle.eclipse.tools.rest.ide.tests.Fixture.create;
import static oracle.eclipse.tools.rest.ide.tests.Fixture.domain;
import static oracle.eclipse.tools.rest.ide.tests.Fixture.names;
import static oracle.eclipse.tools.rest.ide.tests.Fixture.root;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.command.ISetCommand;
import oracle.eclipse.tools.adf.dtrt.util.DTRTApplicationProjectType;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.ExecutableContextAdapter;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.rest.api.APIFactory;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.rest.api.VariableType;
import oracle.eclipse.tools.type.ComplexType;
import oracle.eclipse.tools.type.TypePackage;
import oracle.eclipse.tools.util.type.domainhelper.JSONDomainHelper;
import oracle.eclipse.tools.util.type.domainhelper.JavaDomainHelper;
import oracle.eclipse.tools.vbundle.rest.object.restapi.PathObject;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RequestObject;
import oracle.eclipse.tools.vbundle.rest.object.type.AttributeObject;
import oracle.eclipse.tools.vbundle.rest.object.type.ComplexTypeObject;

/** A REST service model driven through IRESTServiceContext. */
public class ContextTest {
    @Test
    public void contextCreatesUndoesRedoesSavesAndReopens() throws Exception {
	IRESTServiceContext context = Fixture.newContext("orders.xmi");
	// Paths go under the root and complex types under the domain; requests go under a path and
	// attributes under a type.
	IRESTObject path = create(context, context.getRoot(), PathObject.TYPED_DESCRIBABLE, "orders");
	create(context, path, RequestObject.TYPED_DESCRIBABLE, "listOrders");
	IRESTObject type = create(context, context.getDomain(), ComplexTypeObject.TYPED_DESCRIBABLE, "Order");
	create(context, type, AttributeObject.TYPED_DESCRIBABLE, "total");
	// The model is read back directly to check that each create reached it.
	Root root = root(context);
	assertEquals("orders", root.getPaths().get(0).getValue());
	assertEquals(List.of("listOrders"), names(root.getPaths().get(0).getRequests()));
	assertEquals(List.of("total"), names(((ComplexType) domain(context).getTypes().get(0)).getAttributes()));
	// Unsaved creations mark the context dirty.
	assertTrue(context.needsSaving());

	// Four undos take back the four creations, after which nothing is left to undo.
	for (int i = 0; i < 4; i++) {
	    context.undo(null);
	}
	assertTrue(root.getPaths().isEmpty() && domain(context).getTypes().isEmpty());
	assertFalse(context.canUndo());
	// Redo restores all four so the save writes the full model.
	for (int i = 0; i < 4; i++) {
	    context.redo(null);
	}
	context.save(null);
	assertFalse(context.needsSaving());

	IRESTServiceContext second = Fixture.open(context.getFile());
	// The reopened model is compared structurally with the live one, so every created object and
	// value must survive the file round trip.
	assertTrue(EcoreUtil.equals(root, root(second)));
	assertTrue(EcoreUtil.equals(domain(context), domain(second)));
	// Both contexts are disposed; the second was opened on the same file.
	second.dispose();
	context.dispose();
    }

    @Test
    public void createRefusesTypesTheParentCannotHold() throws Exception {
	IRESTServiceContext context = Fixture.newContext("refuse.xmi");
	// A request directly under the root, or an attribute directly under the domain, is refused
	// with a CoreException.
	assertThrows(CoreException.class, () -> create(context, context.getRoot(), RequestObject.TYPED_DESCRIBABLE, null));
	assertThrows(CoreException.class, () -> create(context, context.getDomain(), AttributeObject.TYPED_DESCRIBABLE, null));
	// Refused creates change nothing and leave nothing to undo.
	assertTrue(root(context).getPaths().isEmpty() && domain(context).getTypes().isEmpty());
	assertFalse(context.canUndo());
	context.dispose();
    }

    @Test
    public void diskEditIsReportedAndResetReloads() throws Exception {
	IRESTServiceContext context = Fixture.newContext("reload.xmi");
	create(context, context.getRoot(), PathObject.TYPED_DESCRIBABLE, "orders");
	context.save(null);
	// A one-element array so the anonymous listener can set the flag.
	boolean[] changed = { false };
	context.addListener(new ExecutableContextAdapter() {
	    @Override
	    public void handleReversibleExternalChange(IOEPEContext c) {
		changed[0] = true;
	    }
	});
	IFile file = context.getFile();
	// Read and written in the file's own charset so the replaced text stays valid.
	String text = new String(file.getContents().readAllBytes(), file.getCharset());
	assertTrue(text.contains("\"orders\""), text);
	// The saved value orders is replaced by items on disk, with force on and no local history.
	file.setContents(new ByteArrayInputStream(text.replace("\"orders\"", "\"items\"").getBytes(file.getCharset())), true, false, null);
	// The deadline is fixed once, five seconds ahead; UI events are pumped because the change
	// report arrives through them, with a short sleep whenever the queue is empty.
	for (long end = System.currentTimeMillis() + 5000; !changed[0] && System.currentTimeMillis() < end;) {
	    if (!Display.getCurrent().readAndDispatch()) {
		Thread.sleep(20);
	    }
	}
	assertTrue(changed[0], "outside edit reported to the context's listeners");
	context.reset(null); // as the editor does on that report
	// After reset the model holds the disk value items.
	assertEquals("items", root(context).getPaths().get(0).getValue());
	context.dispose();
    }

    @Test
    public void emptyPathValueIsRefusedAndReportedByValidation() throws Exception {
	IRESTServiceContext context = Fixture.newContext("validate.xmi");
	IRESTObject path = create(context, context.getRoot(), PathObject.TYPED_DESCRIBABLE, "orders");
	// A path with a value validates without problems.
	assertTrue(context.getValidator().validate(path, null).isOK());
	ISetCommand set = context.createCommand(ISetCommand.class);
	set.setObject(path).setProperty(PathObject.PROPERTY_VALUE).setValue("");
	// Executing a command that sets an empty value is refused, and the model keeps orders.
	assertThrows(CoreException.class, () -> Fixture.execute(context, set));
	Path model = (Path) context.findBaseObject(path);
	assertEquals("orders", model.getValue());
	model.setValue(null); // as a file edited by hand may hold it
	// A null value put straight into the model, bypassing commands, is reported as an error by
	// validation.
	assertEquals(IStatus.ERROR, context.getValidator().validate(path, null).getSeverity());
	context.dispose();
    }

    @Test
    public void builtInTypesResolveInAReopenedService() throws Exception {
	IRESTServiceContext context = Fixture.newContext("builtin.xmi");
	// The path value holds a variable shopId, which is typed below.
	IRESTObject path = create(context, context.getRoot(), PathObject.TYPED_DESCRIBABLE, "shop/{shopId}");
	create(context, create(context, context.getDomain(), ComplexTypeObject.TYPED_DESCRIBABLE, "Order"), AttributeObject.TYPED_DESCRIBABLE, "total");
	// Built-in types are looked up through the model's own resource set, the same one that gets
	// saved.
	ResourceSet resourceSet = root(context).eResource().getResourceSet();
	((ComplexType) domain(context).getTypes().get(0)).getAttributes().get(0).eSet(TypePackage.Literals.ATTRIBUTE__TYPE, new JSONDomainHelper(resourceSet).typeNumber());
	// Gives shopId the int type from the Java domain helper; the attribute above got the number
	// type from the JSON helper.
	VariableType variable = APIFactory.eINSTANCE.createVariableType();
	variable.setName("shopId");
	variable.setType(new JavaDomainHelper(resourceSet).getType("int"));
	((Path) context.findBaseObject(path)).getVariableTypes().add(variable);
	context.save(null);

	IRESTServiceContext second = Fixture.open(context.getFile());
	// Validation of the reopened root and domain must pass, which needs the saved references to
	// both built-in types to resolve.
	IStatus status = second.getValidator().validate(second.getRoot(), null);
	assertTrue(status.isOK() && second.getValidator().validate(second.getDomain(), null).isOK(), status.toString());
	second.dispose();
	context.dispose();
    }

    @Test
    public void onlyViewProjectsOfAnApplicationGetContexts() throws Exception {
	// A file in a view project of an application gets a context.
	assertNotNull(DTRTUtil.createContext(Fixture.viewProject().getFile("a.xmi"), IRESTServiceContext.class));
	// A project with no nature, one with the mobile application nature and one with an unrelated
	// nature each get none.
	String[][] otherTypes = { {}, { DTRTApplicationProjectType.MOBILE_APPLICATION_NATURE }, { "org.example.otherNature" } };
	for (int i = 0; i < otherTypes.length; i++) {
	    IFile file = Fixture.project("other" + i, otherTypes[i]).getFile("a.xmi");
	    // The file path is the failure message.
	    assertNull(DTRTUtil.createContext(file, IRESTServiceContext.class), file.toString());
	}
    }
}
