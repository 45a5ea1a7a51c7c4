/*
 * Runs the editor's import action and answers its wizard in two tests: one turns pasted JSON
 * example content into data types, the other imports the checked resources of a RAML workspace
 * file as paths and requests and then undoes the import. Each answer is wrapped in safely, which
 * stores any throwable and closes the dialog so the blocked action returns; check rethrows it
 * after the action and then verifies the dialog queue.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.all;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.expect;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.get;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import oracle.eclipse.tools.adf.dtrt.ui.util.LocationSelectionDialog;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.type.ComplexType;
import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.type.Type;

/** The JSON example and RAML file importers through the editor's import wizard. */
public class ImporterUITest {
    /**
     * The API has /orders with get and post, and a nested /{id} with get and delete; the empty
     * last part ends the text with a newline.
     */
    private static final String RAML = String.join("\n", "#%RAML 1.0", "title: Shop", "baseUri: http://example.com/api", "/orders:", "  get:",
	    "  post:", "  /{id}:", "    get:", "    delete:", "");
    private RESTServiceEditor editor;
    /**
     * Set by an answer on the UI thread and thrown later by check.
     */
    private Throwable failure;

    @AfterEach
    public void tearDown() {
	if (editor != null) {
	    ClientUIFixture.close(editor);
	}
	ClientUIFixture.checkDialogs();
    }

    /** The answer; a failure closes the dialog and is thrown by {@link #check()}. */
    private Consumer<Shell> safely(Consumer<Shell> answer) {
	return shell -> {
	    try {
		answer.accept(shell);
	    } catch (Throwable t) {
		failure = t;
		((Window) shell.getData()).close();
	    }
	};
    }

    private void check() throws Throwable {
	// A stored failure is thrown first; if it is, the dialog check still runs in tearDown.
	if (failure != null) {
	    throw failure;
	}
	ClientUIFixture.checkDialogs();
    }

    /** Selects the importer with the label on the import wizard's first page and returns the labels listed. */
    private static Set<String> choose(WizardDialog dialog, String label) {
	try {
	    TableViewer importers = get(dialog.getCurrentPage(), "viewer");
	    List<?> input = (List<?>) importers.getInput();
	    // A label that is not listed throws NoSuchElementException, which the catch below turns
	    // into an AssertionError.
	    importers.setSelection(new StructuredSelection(
		    input.stream().filter(i -> ((ITypedDescribable) i).getDescriptor().getLabel().equals(label)).findFirst().orElseThrow()));
	    // Returns the labels of all importers listed, not only the chosen one.
	    return input.stream().map(i -> ((ITypedDescribable) i).getDescriptor().getLabel()).collect(Collectors.toSet());
	} catch (Exception e) {
	    throw new AssertionError(e);
	}
    }

    private static Text content(Shell shell) {
	// The first visible multi-line Text in tree order; the visibility test passes over content
	// fields on wizard pages that are not shown.
	return all(shell, Text.class).stream().filter(t -> t.isVisible() && (t.getStyle() & SWT.MULTI) != 0).findFirst().orElseThrow();
    }

    @Test
    public void jsonExampleImporterIsListedAndMakesTheTypesOfPastedContent() throws Throwable {
	editor = ClientUIFixture.openEditor("json-import.xmi", "DataTypes");
	// Slot 0 holds the error for broken JSON and slot 1 the error after valid content; both are
	// checked after the action returns.
	String[] errors = new String[2];
	expect(WizardDialog.class, safely(shell -> {
	    WizardDialog dialog = (WizardDialog) shell.getData();
	    // Exactly these three importers must be listed.
	    assertEquals(Set.of(Messages.JSONExampleDataTypeImporter_json_descriptor_title, Messages.JSONSchemaDataTypeImporter_jsonSchema_descriptor_title,
		    "RAML File Data Types"), choose(dialog, Messages.JSONExampleDataTypeImporter_json_descriptor_title));
	    press(shell, IDialogConstants.NEXT_LABEL);
	    ClientUIFixture.field(shell, Messages.defaultTypeNameLabel).setText("Order");
	    // The object is never closed, so the page reports an error and Next stays disabled.
	    content(shell).setText("{\"id\":1,\"customer\":{\"name\":\"a\"");
	    errors[0] = dialog.getCurrentPage().getErrorMessage();
	    assertFalse(ClientUIFixture.button(shell, IDialogConstants.NEXT_LABEL).isEnabled());
	    content(shell).setText("");
	    assertFalse(ClientUIFixture.button(shell, IDialogConstants.NEXT_LABEL).isEnabled(), "empty content");
	    // A small valid object is accepted, shown with Next, and then replaced after Back, so the
	    // types checked below come from the last content only.
	    content(shell).setText("{\"code\":\"a\"}");
	    press(shell, IDialogConstants.NEXT_LABEL);
	    press(shell, IDialogConstants.BACK_LABEL); // the types shown next and imported are those of the content edited since
	    content(shell).setText("{\"id\":1,\"customer\":{\"name\":\"a\"},\"lines\":[{\"sku\":\"x\"}]}");
	    errors[1] = dialog.getCurrentPage().getErrorMessage();
	    press(shell, IDialogConstants.NEXT_LABEL);
	    press(shell, IDialogConstants.FINISH_LABEL);
	}));
	editor.getImportRESTDataAction().run();
	check();

	// The parser's detail fills {0}, so the pattern with the placeholder removed is compared as a
	// prefix.
	assertTrue(errors[0] != null && errors[0].startsWith(Messages.inputDialogJSONPayloadError.replace("{0}", "")), errors[0]);
	assertEquals(null, errors[1]);
	Domain domain = (Domain) editor.getContext().findBaseObject(editor.getContext().getDomain());
	// The pasted object becomes Order, and its nested object and its array's element type are
	// named customer and lines, in that order.
	assertEquals(List.of("Order", "customer", "lines"), domain.getTypes().stream().map(Type::getName).toList());
	ComplexType order = (ComplexType) domain.getTypes().get(0);
	// Order keeps the attributes in the same order as the JSON.
	assertEquals(List.of("id", "customer", "lines"), order.getAttributes().stream().map(a -> a.getName()).toList());
    }

    /** The item with the text under a parent item with the parent text, anywhere in the tree. */
    private static TreeItem item(TreeItem[] items, String parent, String text) {
	for (TreeItem item : items) {
	    // Only items that have a parent item can match, so top-level items never do; the first
	    // match in depth-first order is returned.
	    if (item.getText().equals(text) && item.getParentItem() != null && item.getParentItem().getText().equals(parent)) {
		return item;
	    }
	    TreeItem found = item.getItems().length > 0 ? item(item.getItems(), parent, text) : null;
	    if (found != null) {
		return found;
	    }
	}
	return null;
    }

    @Test
    public void ramlImportAddsTheCheckedResourcesAndUndoRemovesThem() throws Throwable {
	editor = ClientUIFixture.openEditor("raml-import.xmi", RESTServiceEditor.REST_API_PAGE_ID);
	IFile file = editor.getContext().getFile().getParent().getFile(new org.eclipse.core.runtime.Path("shop.raml"));
	// The file is created only when it is missing, since the project persists between tests.
	if (!file.exists()) {
	    file.create(new ByteArrayInputStream(RAML.getBytes(StandardCharsets.UTF_8)), true, null);
	}
	expect(WizardDialog.class, safely(shell -> {
	    choose((WizardDialog) shell.getData(), "RAML File");
	    press(shell, IDialogConstants.NEXT_LABEL);
	    // the file dialogs open from the Browse button: pressed once this answer is over, so they are answered too
	    Display.getCurrent().asyncExec(() -> safely(s -> {
		// The first Browse is answered by a location choice and a cancelled character set, so
		// nothing is read and Next stays disabled.
		press(s, "Browse...");
		assertFalse(ClientUIFixture.button(s, IDialogConstants.NEXT_LABEL).isEnabled(), "no content yet");
		// The second Browse is answered with UTF-8, so the file content is loaded.
		press(s, "Browse...");
		assertTrue(content(s).getText().startsWith("#%RAML"));
		press(s, IDialogConstants.NEXT_LABEL);
		// Two Next presses reach the page with the resource tree.
		press(s, IDialogConstants.NEXT_LABEL);
		Tree tree = all(s, Tree.class).get(0);
		TreeItem delete = item(tree.getItems(), "{id}", "delete");
		assertTrue(delete != null, () -> List.of(tree.getItems()).stream().map(TreeItem::getText).toList().toString());
		delete.setChecked(false);
		// setChecked alone notifies no listener, so a Selection event with the CHECK detail on
		// that item stands in for a user's click.
		Event event = new Event();
		event.item = delete;
		event.detail = SWT.CHECK;
		tree.notifyListeners(SWT.Selection, event);
		press(s, IDialogConstants.FINISH_LABEL);
	    }).accept(shell));
	}));
	Consumer<Shell> chooseFile = safely(shell -> {
	    List<Control> controls = all(shell, Control.class);
	    Button workspace = all(shell, Button.class).stream().filter(b -> b.getText().equals("Workspace file:")).findFirst().orElseThrow();
	    ((Text) controls.get(controls.indexOf(workspace) + 1)).setText(file.getFullPath().toString());
	    press(shell, IDialogConstants.OK_LABEL);
	});
	// Queued in the order the two Browse presses open them: location, cancelled character set,
	// location, accepted character set.
	expect(LocationSelectionDialog.class, chooseFile);
	expect(InputDialog.class, safely(shell -> press(shell, IDialogConstants.CANCEL_LABEL))); // no character set: nothing read
	expect(LocationSelectionDialog.class, chooseFile);
	expect(InputDialog.class, safely(shell -> press(shell, IDialogConstants.OK_LABEL))); // UTF-8
	editor.getImportRESTDataAction().run();
	check();

	Root root = (Root) editor.getContext().findBaseObject(editor.getContext().getRoot());
	// orders is the first child of the first top-level path, and {id} is the first child of
	// orders.
	Path orders = root.getPaths().get(0).getPaths().get(0), byId = orders.getPaths().get(0);
	assertEquals(List.of("orders", "{id}"), List.of(orders.getValue(), byId.getValue()));
	// Both get and post were imported under /orders.
	assertEquals(2, orders.getRequests().size());
	assertEquals(List.of("GET"), byId.getRequests().stream().map(Request::getMethod).map(String::valueOf).toList(), "the unchecked delete is left out");
	// One undo removes every imported path, so the whole import is a single undoable step.
	editor.getContext().undo(null);
	assertEquals(List.of(), root.getPaths());
    }
}
