/*
 * Drives the editor's Data Types page and its unique index dialog with UI helpers from the test
 * fixture, then checks the saved model by reopening the file through a separate context. A helper
 * creates a complex type from the outline menu, names it and adds attributes whose type, string,
 * is picked in the Browse dialog. The tests check that a request using the type as output appears
 * as a link that selects that request, and that a section expanded by its twistie stays expanded
 * for the next type. They also check that the index dialog refuses an empty choice, warns on a
 * duplicate and keeps the index through undo, redo, save and reopen. After each test, closing all
 * editors must return an empty list.
 */
package oracle.eclipse.tools.rest.ide.tests;

import static oracle.eclipse.tools.rest.ide.tests.UIFixture.field;
import static oracle.eclipse.tools.rest.ide.tests.UIFixture.menu;
import static oracle.eclipse.tools.rest.ide.tests.UIFixture.nls;
import static oracle.eclipse.tools.rest.ide.tests.UIFixture.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Twistie;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.object.IStructuredTypeObject;
import oracle.eclipse.tools.adf.dtrt.ui.editor.EditorPage;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.ui.rest.editor.RESTServiceEditor;
import oracle.eclipse.tools.rest.api.RepresentationOutput;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.ComplexType;
import oracle.eclipse.tools.type.UniqueIndex;
import oracle.eclipse.tools.vbundle.rest.object.type.AttributeObject;
import oracle.eclipse.tools.vbundle.rest.object.type.ComplexTypeObject;
import oracle.eclipse.tools.vbundle.rest.object.type.UniqueIndexObject;

/** The Data Types page and the unique index dialog, driven through the outline and object editors. */
public class DataTypesUITest {
    @AfterEach
    public void closeEditors() {
	// Closing every editor must give back an empty list, or the test fails.
	assertEquals(List.of(), UIFixture.closeAll());
    }

    /** On the Data Types page: a complex type with string attributes, each type chosen with Browse; the type stays selected. */
    private static IObject createType(RESTServiceEditor editor, String name, String... attributes) {
	EditorPage<?> page = UIFixture.showPage(editor, "DataTypes");
	Tree tree = UIFixture.tree(page);
	// The new type is created under the selected domain.
	page.selectReveal(editor.getContext().getDomain());
	menu(tree, "New " + ComplexTypeObject.TYPED_DESCRIBABLE.getDescriptor().getLabel());
	// The new type becomes the page selection, which is read before its name is typed.
	IObject type = (IObject) DTRTUIUtil.getFirstElement(page.getSelection());
	type(field(page.getPartControl(), ComplexTypeObject.PROPERTY_NAME), name);
	for (String attribute : attributes) {
	    // Reselecting the type before each attribute puts the new attribute under the type rather
	    // than under the previous attribute.
	    page.selectReveal(type);
	    menu(tree, "New " + AttributeObject.TYPED_DESCRIBABLE.getDescriptor().getLabel());
	    type(field(page.getPartControl(), AttributeObject.PROPERTY_NAME), attribute);
	    // The dialog handler is set up before Browse is clicked; it picks string in the dialog's
	    // first table and presses OK.
	    UIFixture.onDialog(shell -> {
		UIFixture.select(UIFixture.find(shell, Table.class, t -> true), "string");
		UIFixture.press(shell, IDialogConstants.OK_LABEL);
	    });
	    UIFixture.click(UIFixture.button(page.getPartControl(), DTRTViewer.ACTION_BROWSE.getLabel()));
	}
	// Leaves the type selected, so callers see its editor.
	page.selectReveal(type);
	return type;
    }

    private static ComplexType complexType(IRESTServiceContext context) {
	// The first type in the domain, which is the first one created.
	return (ComplexType) Fixture.domain(context).getTypes().get(0);
    }

    private static void addIndex(EditorPage<?> page) {
	// The add link is found by its tooltip among visible hyperlinks only, so a hidden add link
	// elsewhere on the page is not used.
	UIFixture.activate(UIFixture.find(page.getPartControl(), ImageHyperlink.class,
	    l -> l.isVisible() && DTRTViewer.ACTION_ADD.getLabel().equals(l.getToolTipText())));
    }

    private static void check(Shell shell, int row, boolean checked) {
	// Takes the dialog's first table; row is zero-based, in attribute order.
	Table table = UIFixture.find(shell, Table.class, t -> true);
	UIFixture.check(table, table.getItem(row), checked);
    }

    @Test
    public void typeWithBrowsedAttributeTypesShowsTheRequestsUsingItAndItsLinkSelectsTheRequest() throws Exception {
	IFile file = UIFixture.newFile("types.xmi");
	RESTServiceEditor editor = UIFixture.open(file);
	// Adds request listOrders under path orders and leaves it selected on the API page.
	EditorPage<?> api = UIFixture.addRequest(editor, "orders", "listOrders");
	IObject request = (IObject) DTRTUIUtil.getFirstElement(api.getSelection());
	IObject type = createType(editor, "Order", "id", "total");
	ComplexType order = complexType(editor.getContext());
	assertEquals("Order", order.getName());
	// Both attributes got the type picked in Browse.
	assertEquals(List.of("string", "string"), order.getAttributes().stream().map(a -> a.getType().getName()).toList());

	UIFixture.showPage(editor, "RESTAPI").selectReveal(request);
	// Sets the selected request's output to the Order type, which makes the request a user of it.
	UIFixture.setOutput(editor, "Order");
	EditorPage<?> types = UIFixture.showPage(editor, "DataTypes");
	types.selectReveal(type);
	FormText usage = null;
	List<FormText> texts = UIFixture.findAll(types.getPartControl(), FormText.class, t -> true);
	for (FormText text : texts) {
	    // A tab traversal is fired on each form text, which selects a link in those that have one;
	    // the last such text is kept as the usage text.
	    Event traverse = new Event();
	    traverse.detail = SWT.TRAVERSE_TAB_NEXT;
	    text.notifyListeners(SWT.Traverse, traverse);
	    usage = text.getSelectedLinkHref() != null ? text : usage;
	}
	assertTrue(usage != null, "no link in " + texts.size() + " form texts");
	UIFixture.activateFirstLink(usage);
	// Following the link switches to the API page and selects the request.
	assertEquals("RESTAPI", editor.getEditorPage().getId());
	assertSame(request, DTRTUIUtil.getFirstElement(editor.getEditorPage().getSelection()));

	editor.doSave(null);
	IRESTServiceContext reopened = Fixture.open(file);
	RepresentationOutput output = (RepresentationOutput) Fixture.root(reopened).getPaths().get(0).getRequests().get(0).getOutput();
	// After save and reopen, the output's first representation refers to the very type object the
	// reopened domain holds, so the reference resolves within that model.
	assertSame(complexType(reopened), output.getRepresentations().get(0).getType());
	assertEquals(2, complexType(reopened).getAttributes().size());
	reopened.dispose();
    }

    /** The visible section with this title of the selected object's editor. */
    private static ExpandableComposite section(EditorPage<?> page, String title) {
	// The title is looked up by key in the UI messages, so the test follows the displayed text.
	return UIFixture.find(page.getPartControl(), ExpandableComposite.class, c -> c.isVisible() && nls(UIFixture.UI_MESSAGES, title).equals(c.getText()));
    }

    @Test
    public void sectionExpandedByItsTwistieStaysExpandedForTheNextType() throws Exception {
	RESTServiceEditor editor = UIFixture.open(UIFixture.newFile("sections.xmi"));
	IObject order = createType(editor, "Order");
	createType(editor, "Customer");
	EditorPage<?> page = editor.getEditorPage("DataTypes");
	// The usage section starts collapsed for a new type.
	assertFalse(section(page, "representationUsage").isExpanded());
	UIFixture.activate(UIFixture.find(section(page, "representationUsage"), Twistie.class, t -> true)); // as a click does
	assertTrue(section(page, "representationUsage").isExpanded());
	// Selecting the other type replaces the object editor, yet the expanded state carries over.
	page.selectReveal(order);
	assertTrue(section(page, "representationUsage").isExpanded(), "the state is kept for the next type's editor");
    }

    @Test
    public void uniqueIndexDialogRefusesAnEmptyChoiceWarnsOnADuplicateAndTheIndexSurvivesUndoRedoSaveAndReopen()
	throws Throwable {
	IFile file = UIFixture.newFile("indexes.xmi");
	RESTServiceEditor editor = UIFixture.open(file);
	IObject type = createType(editor, "Customer", "email", "phone");
	EditorPage<?> page = editor.getEditorPage("DataTypes");
	String empty = nls(UIFixture.UI_MESSAGES, "uniqueIndexEmptyMessage");
	String duplicate = nls(UIFixture.UI_MESSAGES, "uniqueIndexDuplicateMessage");
	// The handler is set up before the add link opens the dialog.
	UIFixture.onDialog(shell -> {
	    Button ok = UIFixture.button(shell, IDialogConstants.OK_LABEL);
	    // OK starts disabled with nothing checked, turns on with one attribute checked, and turns
	    // off again with the empty message when that check is cleared.
	    assertFalse(ok.isEnabled());
	    check(shell, 0, true);
	    assertTrue(ok.isEnabled());
	    check(shell, 0, false);
	    assertEquals(empty, UIFixture.message(shell));
	    assertFalse(ok.isEnabled());
	    check(shell, 0, true);
	    // Rows 0 and 1 are email and phone, so the index gets both in attribute order.
	    check(shell, 1, true);
	    UIFixture.press(shell, IDialogConstants.OK_LABEL);
	});
	addIndex(page);
	ComplexType customer = complexType(editor.getContext());
	assertEquals(1, customer.getUniqueIndexes().size());
	// The index holds all attributes of the type, in the same order.
	assertEquals(customer.getAttributes(), customer.getUniqueIndexes().get(0).getAttributes());
	// the attribute's usage link selects the type and hands it the index to select, once
	page.selectReveal(((IStructuredTypeObject<?>) type).getChildren().stream().filter(AttributeObject.class::isInstance).findFirst().orElseThrow());
	// The first link in the unique index usage section is followed from the attribute's editor.
	UIFixture.activateFirstLink(UIFixture.find(section(page, "uniqueIndexUsage"), FormText.class, t -> true));
	assertSame(type, DTRTUIUtil.getFirstElement(page.getSelection()));
	// Removing the handed index again yields null, since the link's handover is used only once.
	assertEquals(null, editor.removeObject(UniqueIndexObject.class));

	UIFixture.onDialog(shell -> {
	    check(shell, 0, true);
	    check(shell, 1, true);
	    // Choosing the same two attributes again shows the duplicate message but keeps OK enabled,
	    // so it is a warning; Cancel adds nothing, leaving one index.
	    assertEquals(duplicate, UIFixture.message(shell));
	    assertTrue(UIFixture.button(shell, IDialogConstants.OK_LABEL).isEnabled());
	    UIFixture.press(shell, IDialogConstants.CANCEL_LABEL);
	});
	addIndex(page);
	assertEquals(1, customer.getUniqueIndexes().size());

	// Errors logged during undo and redo are collected and must be none; the REST Client page was
	// never shown in this test.
	assertEquals(List.of(), UIFixture.errorsLoggedBy(() -> {
	    UIFixture.command(RESTServiceEditorUITest.UNDO);
	    // Undo removes the index, and redo puts it back before the save.
	    assertTrue(customer.getUniqueIndexes().isEmpty());
	    UIFixture.command(RESTServiceEditorUITest.REDO);
	}), "undo and redo with the REST Client page never shown");
	editor.doSave(null);
	IRESTServiceContext reopened = Fixture.open(file);
	ComplexType saved = complexType(reopened);
	UniqueIndex index = saved.getUniqueIndexes().get(0);
	// The reopened index lists its attributes as email and phone, in that order.
	assertEquals(List.of("email", "phone"), index.getAttributes().stream().map(Attribute::getName).toList());
	reopened.dispose();
    }
}
