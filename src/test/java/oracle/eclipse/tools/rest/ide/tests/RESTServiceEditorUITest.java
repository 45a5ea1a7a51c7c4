/*
 * Drives the REST service editor through the real workbench UI and checks the model it edits. Each
 * test creates a fresh file with UIFixture.newFile and opens it. It then acts on widgets found by
 * label, menu text, tab text or tooltip, and reads the resulting Root, Path and Request objects
 * through Fixture.root. Most tests build their data with UIFixture.addRequest, which leaves the
 * new request selected on the REST API page, so later field and tab lookups land on that request's
 * details. A modal dialog must be answered by registering UIFixture.onDialog before the action
 * that opens it.
 */
package oracle.eclipse.tools.rest.ide.tests;

import static oracle.eclipse.tools.rest.ide.tests.UIFixture.field;
import static oracle.eclipse.tools.rest.ide.tests.UIFixture.menu;
import static oracle.eclipse.tools.rest.ide.tests.UIFixture.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.junit.jupiter.api.Test;

import oracle.eclipse.tools.adf.dtrt.ui.editor.EditorPage;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.MultiValueViewer;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.profile.IDEProfileUtil;
import oracle.eclipse.tools.ide.ui.rest.editor.RESTServiceEditor;
import oracle.eclipse.tools.rest.api.HTTPMethod;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.QueryParameter;
import oracle.eclipse.tools.rest.api.RepresentationOutput;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.vbundle.rest.object.restapi.PathObject;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RequestObject;

/** The REST service editor on a workspace file, driven through its pages, outline and object editors. */
public class RESTServiceEditorUITest {
    /**
     * Command ids for UIFixture.command, which first makes the workbench window the active shell
     * so the handler of the active editor part is the one executed.
     */
    static final String UNDO = "org.eclipse.ui.edit.undo";
    static final String REDO = "org.eclipse.ui.edit.redo";
    /**
     * The editor's NLS class, read reflectively by UIFixture.nls so the expected status-line text
     * comes from the same message the editor formats.
     */
    private static final String EDITOR_MESSAGES = "oracle.eclipse.tools.ide.ui.rest.editor.Messages";

    /**
     * closeAll discards unsaved edits, stops the dialog watchdog and returns the dialogs that
     * opened with no answer waiting; comparing with an empty list makes any of them fail the test
     * just run, naming their title and message.
     */
    @AfterEach
    public void closeEditors() {
	assertEquals(List.of(), UIFixture.closeAll());
    }

    /**
     * Path values of the root in model order, so both additions and reorderings made in the
     * outline can be checked as one list.
     */
    private static List<String> paths(RESTServiceEditor editor) {
	return Fixture.root(editor.getContext()).getPaths().stream().map(Path::getValue).toList();
    }

    @Test
    public void editorOpensWithItsPagesAndTheOutlineViewShowsTheTree() throws Exception {
	RESTServiceEditor editor = UIFixture.open(UIFixture.newFile("pages.xmi"));
	assertNotNull(editor.getEditorPage("RESTClient"));
	assertNotNull(editor.getEditorPage("RESTAPI"));
	assertNotNull(editor.getEditorPage("DataTypes"));
	// The Artifact Profiles page exists only when some profile can be created for this context, so
	// its presence is compared with that condition instead of being asserted outright.
	boolean profiles = !IDEProfileUtil.getCreatableProfiles(editor.getContext(), null).isEmpty();
	assertEquals(profiles, editor.getEditorPage("ArtifactProfiles") != null);
	assertEquals("pages.xmi", editor.getPartName());

	UIFixture.showPage(editor, "RESTAPI");
	// showView is called reflectively because the fixture keeps no static references to
	// org.eclipse.ui types; the flush lets the outline page build its control before it is read.
	Object outline = UIFixture.call(UIFixture.page(), "showView", "org.eclipse.ui.views.ContentOutline");
	UIFixture.flush();
	Control control = (Control) UIFixture.call(UIFixture.call(outline, "getCurrentPage"), "getControl");
	// Of the trees in the outline page's control, only a visible one is taken; its single
	// top-level item must be the context's root object.
	Tree tree = UIFixture.find(control, Tree.class, t -> t.isVisible());
	assertEquals(1, tree.getItemCount());
	assertEquals(editor.getContext().getRoot(), tree.getItem(0).getData());
	// Makes the editor the active part again instead of the outline view.
	UIFixture.call(UIFixture.page(), "activate", editor);
    }

    @Test
    public void outlineActionsAddRenameReorderAndDeletePathsAndRequests() throws Exception {
	RESTServiceEditor editor = UIFixture.open(UIFixture.newFile("tree.xmi"));
	EditorPage<?> page = UIFixture.showPage(editor, "RESTAPI");
	Tree tree = UIFixture.tree(page);
	String newPath = "New " + PathObject.TYPED_DESCRIBABLE.getDescriptor().getLabel();

	// With the root selected, the New Path action adds a top-level path; once its value is entered
	// the new path is selected, so the next New action puts the request under it.
	page.selectReveal(editor.getContext().getRoot());
	menu(tree, newPath);
	type(field(page.getPartControl(), PathObject.PROPERTY_VALUE), "orders");
	menu(tree, "New " + RequestObject.TYPED_DESCRIBABLE.getDescriptor().getLabel());
	type(field(page.getPartControl(), RequestObject.PROPERTY_NAME), "listOrders");
	// Reselecting the root keeps the second path at the top level instead of adding it under
	// "orders".
	page.selectReveal(editor.getContext().getRoot());
	menu(tree, newPath);
	type(field(page.getPartControl(), PathObject.PROPERTY_VALUE), "customers");
	assertEquals(List.of("orders", "customers"), paths(editor));
	assertEquals("listOrders", Fixture.root(editor.getContext()).getPaths().get(0).getRequests().get(0).getName());

	// The new "customers" path is still selected, so Move Up swaps it with "orders".
	menu(tree, "Move Up");
	assertEquals(List.of("customers", "orders"), paths(editor));
	// Now first in the list, the path can't move up; menuItems reports that item with a "
	// (disabled)" suffix.
	assertTrue(UIFixture.menuItems(tree).contains("Move Up (disabled)"));
	// Delete acts on the still-selected "customers" path, leaving only "orders".
	menu(tree, "Delete");
	assertEquals(List.of("orders"), paths(editor));
	assertTrue(editor.isDirty());
    }

    @Test
    public void requestEditorSetsMethodHeaderQueryParameterBodyAndOutput() throws Exception {
	RESTServiceEditor editor = UIFixture.open(UIFixture.newFile("request.xmi"));
	EditorPage<?> page = UIFixture.addRequest(editor, "orders", "listOrders");
	Control details = page.getPartControl();
	// type commits the value with a DefaultSelection event, as Enter does.
	type(field(details, RequestObject.PROPERTY_HTTP_METHOD), "POST");
	UIFixture.addPair(UIFixture.tab(details, RequestObject.PROPERTY_HTTP_HEADERS.getDescriptor().getLabel()), "Accept",
	    "application/json");
	// The query parameters tab has no property descriptor, so its label comes from the UI messages
	// class.
	UIFixture.addPair(UIFixture.tab(details, UIFixture.nls(UIFixture.UI_MESSAGES, "queryParametersLabel")), "q", "{term}");
	UIFixture.setBody(editor, "{\"a\":1}");
	// A null label answers the representation dialog with the first data type offered, and the
	// label actually chosen is returned.
	String typeLabel = UIFixture.setOutput(editor, null);

	Request request = Fixture.root(editor.getContext()).getPaths().get(0).getRequests().get(0);
	assertEquals(HTTPMethod.POST, request.getMethod());
	assertEquals("Accept", request.getHeaders().get(0).getName());
	assertEquals("application/json", request.getHeaders().get(0).getValue());
	assertEquals("q", request.getQueryParameters().get(0).getName());
	assertEquals("{\"a\":1}", ((oracle.eclipse.tools.rest.api.BodyInput) request.getInput()).getContent());
	RepresentationOutput output = (RepresentationOutput) request.getOutput();
	// The combo label only has to start with the type's name; the label itself is the failure
	// message.
	assertTrue(typeLabel.startsWith(output.getRepresentations().get(0).getType().getName()), typeLabel);
    }

    @Test
    public void emptyRequiredMethodIsMarkedAndNotApplied() throws Exception {
	RESTServiceEditor editor = UIFixture.open(UIFixture.newFile("required.xmi"));
	EditorPage<?> page = UIFixture.addRequest(editor, "orders", "listOrders");
	// Saving first leaves the editor clean, so isDirty at the end shows the empty value never
	// reached the model.
	editor.doSave(null);
	Control method = field(page.getPartControl(), RequestObject.PROPERTY_HTTP_METHOD);
	HTTPMethod before = Fixture.root(editor.getContext()).getPaths().get(0).getRequests().get(0).getMethod();
	type(method, "");
	// The field's ControlDecoration is looked up in the widget data under its class name.
	ControlDecoration decoration = (ControlDecoration) method.getData(ControlDecoration.class.getName());
	assertTrue(decoration.isVisible());
	assertTrue(decoration.getDescriptionText().contains(RequestObject.PROPERTY_HTTP_METHOD.getLabelforWidget()),
	    decoration.getDescriptionText());
	assertEquals(before, Fixture.root(editor.getContext()).getPaths().get(0).getRequests().get(0).getMethod());
	assertFalse(editor.isDirty());
    }

    @Test
    public void workbenchUndoAndRedoRunTheEditorsCommands() throws Exception {
	RESTServiceEditor editor = UIFixture.open(UIFixture.newFile("undo.xmi"));
	UIFixture.addRequest(editor, "orders", "listOrders");
	Request request = Fixture.root(editor.getContext()).getPaths().get(0).getRequests().get(0);

	// The assertions that follow show that three undos take back the request name, the request and
	// the path's value but leave the path itself; three redos bring the name back.
	UIFixture.command(UNDO);
	UIFixture.flush();
	// The request object captured before undoing is the one whose name is checked, so the undo
	// must change it in place.
	assertNotEquals("listOrders", request.getName());
	UIFixture.command(UNDO);
	UIFixture.command(UNDO);
	UIFixture.flush();
	Path path = Fixture.root(editor.getContext()).getPaths().get(0);
	assertTrue(path.getRequests().isEmpty());
	assertNotEquals("orders", path.getValue());
	for (int i = 0; i < 3; i++) {
	    UIFixture.command(REDO);
	}
	UIFixture.flush();
	assertEquals("listOrders", Fixture.root(editor.getContext()).getPaths().get(0).getRequests().get(0).getName());
    }

    @Test
    public void saveAndSaveAsWriteFilesThatReopenWithTheChanges() throws Exception {
	IFile file = UIFixture.newFile("save.xmi");
	RESTServiceEditor editor = UIFixture.open(file);
	UIFixture.addRequest(editor, "orders", "listOrders");
	editor.doSave(null);
	assertFalse(editor.isDirty());
	// A separate context reads the saved file, showing what was written to disk; it is disposed so
	// it does not outlive the check.
	IRESTServiceContext saved = Fixture.open(file);
	assertEquals("listOrders", Fixture.root(saved).getPaths().get(0).getRequests().get(0).getName());
	saved.dispose();

	UIFixture.addRequest(editor, "customers", "listCustomers");
	// The Save As answer is registered before doSaveAs opens the dialog; its OK button must be
	// disabled while the name still equals the current file's.
	UIFixture.onDialog(shell -> {
	    Text name = UIFixture.find(shell, Text.class, t -> t.getText().equals("save.xmi"));
	    assertFalse(UIFixture.button(shell, IDialogConstants.OK_LABEL).isEnabled());
	    name.setText("saved-as.xmi");
	    UIFixture.press(shell, IDialogConstants.OK_LABEL);
	});
	editor.doSaveAs();
	UIFixture.flush();
	// The copy is resolved next to the original file.
	IFile copy = file.getParent().getFile(org.eclipse.core.runtime.IPath.fromOSString("saved-as.xmi"));
	assertEquals("saved-as.xmi", editor.getPartName());
	assertFalse(editor.isDirty());
	IRESTServiceContext reopened = Fixture.open(copy);
	Root root = Fixture.root(reopened);
	assertEquals(List.of("orders", "customers"), root.getPaths().stream().map(Path::getValue).toList());
	reopened.dispose();
	// The original file keeps only the first path, because the second one was added after its save
	// and written only to the copy.
	saved = Fixture.open(file);
	assertEquals(1, Fixture.root(saved).getPaths().size());
	saved.dispose();
    }

    @Test
    public void selectedRequestShowsItsAddressInTheStatusLineAndOpensAsText() throws Exception {
	RESTServiceEditor editor = UIFixture.open(UIFixture.newFile("status.xmi"));
	UIFixture.addRequest(editor, "orders", "listOrders");
	// Expected text is the editor's own address message bound to the path value "orders".
	String expected = NLS.bind(UIFixture.nls(EDITOR_MESSAGES, "addressIndicator"), "orders");
	assertEquals(expected, UIFixture.statusLineMessage(editor));

	EditorPage<?> page = editor.getEditorPage("RESTAPI");
	UIFixture.clickTool(page.getPartControl(), UIFixture.nls("oracle.eclipse.tools.adf.dtrt.ui.editor.Messages", "openAsText"));
	// Open As Text must leave the platform's default text editor active.
	assertEquals("org.eclipse.ui.DefaultTextEditor", UIFixture.call(UIFixture.call(UIFixture.activeEditor(), "getSite"), "getId"));
    }

    @Test
    public void queryParameterVariableGetsATypeInTheVariablesSectionAndUndoRemovesIt() throws Throwable {
	RESTServiceEditor editor = UIFixture.open(UIFixture.newFile("variables.xmi"));
	EditorPage<?> page = UIFixture.addRequest(editor, "orders", "listOrders");
	Control parameters = UIFixture.tab(page.getPartControl(), UIFixture.nls(UIFixture.UI_MESSAGES, "queryParametersLabel"));
	// The value "{term}" declares a variable named term, which the variables section lists for the
	// selected parameter.
	UIFixture.addPair(parameters, "q", "{term}");
	QueryParameter parameter = Fixture.root(editor.getContext()).getPaths().get(0).getRequests().get(0).getQueryParameters().get(0);
	// Selecting the parameter row makes the variables section show that parameter's variables.
	UIFixture.select(UIFixture.find(parameters, Table.class, t -> true), "q");
	String section = UIFixture.nls("oracle.eclipse.tools.ide.ui.rest.util.Messages", "queryParamVariables");
	Control variables = UIFixture.find(parameters, ExpandableComposite.class, c -> section.equals(c.getText())).getClient();
	Table table = UIFixture.find(variables, Table.class, t -> true);
	UIFixture.select(table, "term");

	// A one-element array lets the dialog answer record the type it picked.
	String[] chosen = new String[1];
	UIFixture.onDialog(shell -> {
	    Combo types = UIFixture.find(shell, Combo.class, c -> true);
	    // Item 1, the second type offered, is chosen.
	    chosen[0] = types.getItem(1);
	    UIFixture.select(types, chosen[0]);
	    UIFixture.press(shell, IDialogConstants.OK_LABEL);
	});
	// The edit action is an image hyperlink found by its tooltip and activated with Enter.
	UIFixture.activate(UIFixture.find(variables, ImageHyperlink.class,
	    h -> MultiValueViewer.ACTION_EDIT.getLabel().equals(h.getToolTipText())));
	assertEquals(chosen[0], parameter.getVariableDefinition().getType(0).getName());
	// Once it has a type, the variable's row reads "name : type".
	assertEquals("term : " + chosen[0], table.getItem(0).getText());

	// the editor's undo on its context (the workbench Undo command, tested above, needs an active window, which the
	// dialog leaves unreliable under Xvfb without a window manager)
	editor.getContext().undo(null);
	UIFixture.flush();
	// One undo removes the variable type, and the row goes back to the bare name.
	assertEquals(List.of(), parameter.getVariableTypes());
	assertEquals("term", table.getItem(0).getText());

	editor.getContext().undo(null); // the parameter's add: the row it selected is gone
	// Adding a header forces the next refresh; the platform log must receive no error while it
	// runs, and the third argument is the failure message.
	assertEquals(List.of(), UIFixture.errorsLoggedBy(() -> UIFixture.addPair(
	    UIFixture.tab(page.getPartControl(), RequestObject.PROPERTY_HTTP_HEADERS.getDescriptor().getLabel()), "Accept", "text/plain")),
	    "the next refresh after the undo");
	Request request = Fixture.root(editor.getContext()).getPaths().get(0).getRequests().get(0);
	// The query parameter is gone after the second undo, while the header added later is kept.
	assertEquals(List.of(), request.getQueryParameters());
	assertEquals("Accept", request.getHeaders().get(0).getName());
    }
}
