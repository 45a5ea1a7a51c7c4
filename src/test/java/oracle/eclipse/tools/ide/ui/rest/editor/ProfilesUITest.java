/*
 * Drives the profiles page of the service editor through its outline tree and detail fields by
 * firing SWT events directly and then draining the event queue. The open helper installs stubs,
 * opens the editor on the page and keeps the editor in a field that tear-down closes after each
 * test. The first test creates two profiles, renames them, checks the duplicate-name decoration,
 * undoes back to none and then checks the profile manager registry. The second generates a profile
 * file: it is refused while a base URL is missing and written once the URL is set.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.expect;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import oracle.eclipse.tools.adf.dtrt.ui.editor.EditorPage;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.profile.IProfileManager;
import oracle.eclipse.tools.ide.rest.profile.ProfileNode;
import oracle.eclipse.tools.ide.rest.profile.ProfilesNode;
import oracle.eclipse.tools.internal.ide.rest.IDEProfilesExtensionManager;
import oracle.eclipse.tools.vbundle.rest.object.restapi.PathObject;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RequestObject;

/** The Artifact Profiles page with the stand-in bundle's profile manager: creating, renaming and undoing profiles, and generating. */
public class ProfilesUITest {
    /**
     * Page id used both to open the editor on this page and to look the page up afterwards.
     */
    private static final String PAGE_ID = "ArtifactProfiles";
    private RESTServiceEditor editor;

    /**
     * Runs even when a test fails; editor stays null if opening threw before the field was set,
     * and only then is closing skipped, while the dialog check always runs.
     */
    @AfterEach
    public void tearDown() {
	if (editor != null) {
	    ClientUIFixture.close(editor);
	}
	ClientUIFixture.checkDialogs();
    }

    private EditorPage<?> open(String fileName) throws Exception {
	GeneratorUITest.installStubs();
	editor = ClientUIFixture.openEditor(fileName, PAGE_ID);
	// Work the editor queued while opening is run before the page is fetched and asserted.
	flush();
	EditorPage<?> page = editor.getEditorPage(PAGE_ID);
	assertNotNull(page, "the page of the creatable profile manager");
	return page;
    }

    private static void flush() {
	// readAndDispatch returns false once the queue is empty, which ends the loop;
	// Display.getCurrent() is null off the UI thread, so these tests must run on it.
	while (Display.getCurrent().readAndDispatch()) {
	    // run pending events
	}
    }

    /** Selects the object in the outline and runs the context menu item whose text contains text. */
    private static void menu(EditorPage<?> page, Object object, String text) {
	page.selectReveal(object);
	// Takes the first Tree under the page as the outline.
	Tree tree = ClientUIFixture.all(page.getPartControl(), Tree.class).get(0);
	// Firing Show lets menu listeners build the items for the current selection before they are
	// read.
	tree.getMenu().notifyListeners(SWT.Show, new Event());
	// Mnemonic ampersands are removed before matching, so an item labelled with an ampersand still
	// matches the plain text; the first item containing the text wins, and no match fails the
	// test.
	MenuItem item = List.of(tree.getMenu().getItems()).stream().filter(i -> i.getText().replace("&", "").contains(text)).findFirst()
		.orElseThrow(() -> new AssertionError("no menu item " + text));
	item.notifyListeners(SWT.Selection, new Event());
	flush();
    }

    /** Types into the visible details field of the label and presses Enter; returns the field. */
    private static Text type(EditorPage<?> page, String label, String value) {
	// Hidden labels are skipped, so a label with the same text in a hidden panel does not match;
	// the first visible exact match is used.
	Label found = ClientUIFixture.all(page.getPartControl(), Label.class).stream().filter(l -> l.isVisible() && label.equals(l.getText()))
		.findFirst().orElseThrow(() -> new AssertionError("no field " + label));
	List<Control> siblings = List.of(found.getParent().getChildren());
	// The field is the control right after the label among its parent's children, so the layout
	// must place each Text directly after its Label; anything else fails the cast.
	Text text = (Text) siblings.get(siblings.indexOf(found) + 1);
	text.setText(value);
	// DefaultSelection is what SWT sends for Enter in a single-line text, which commits the typed
	// value.
	text.notifyListeners(SWT.DefaultSelection, new Event());
	flush();
	return text;
    }

    private List<String> profileNames() {
	// Reads names from the model objects under the profiles root in child order, so list equality
	// also checks order.
	return ((ProfilesNode) editor.getContext().getProfilesRoot()).getChildren().stream().map(p -> ((ProfileNode) p).getDecoratedObject().getName()).toList();
    }

    @Test
    public void profilesAreCreatedAndRenamedWithUniqueNamesAndUndone() throws Exception {
	EditorPage<?> page = open("profiles.xmi");
	ProfilesNode profiles = (ProfilesNode) editor.getContext().getProfilesRoot();
	// The Endpoints item on the profiles root adds one profile, as the size check after it
	// requires.
	menu(page, profiles, "Endpoints");
	List<String> first = profileNames();
	assertEquals(1, first.size());
	// Renames the newly selected profile to dev.
	type(page, ProfileNode.PROPERTY_NAME.getLabelforWidget(), "dev");
	menu(page, profiles, "Endpoints");
	assertEquals("dev", profileNames().get(0));
	// The second profile keeps the name it was created with, captured to compare after the refused
	// rename.
	String second = profileNames().get(1);

	// Giving the second profile the name dev again is refused: the field shows an error decoration
	// with the non-unique message and both names stay as they were.
	Text name = type(page, ProfileNode.PROPERTY_NAME.getLabelforWidget(), "dev");
	ControlDecoration decoration = (ControlDecoration) name.getData(ControlDecoration.class.getName());
	assertTrue(decoration.isVisible());
	assertEquals(NLS.bind(oracle.eclipse.tools.ide.rest.profile.Messages.nonUniqueName, "dev"), decoration.getDescriptionText());
	assertEquals(List.of("dev", second), profileNames());

	// The refused rename leaves no undoable step, so two undos take back the second creation and
	// the first rename, giving back the one profile with its original name; a third undo removes
	// it.
	editor.getContext().undo(null);
	editor.getContext().undo(null);
	assertEquals(first, profileNames());
	editor.getContext().undo(null);
	assertEquals(List.of(), profileNames());

	// a disposed context asking first after a reset gets none, and the contributed manager stays for a live one
	IRESTServiceContext disposed = (IRESTServiceContext) DTRTUtil.createContext(editor.getContext().getFile(), IRESTServiceContext.class);
	disposed.dispose();
	IDEProfilesExtensionManager.INSTANCE.reset();
	// After reset, asking first with a disposed context gives an empty list, and a later call with
	// the live editor context still gets at least one manager.
	assertEquals(List.of(), IDEProfilesExtensionManager.INSTANCE.createProfileManagers(disposed));
	List<? extends IProfileManager> managers = IDEProfilesExtensionManager.INSTANCE.createProfileManagers(editor.getContext());
	assertFalse(managers.isEmpty());
	// The managers created here belong to the test and are disposed so they do not outlive it.
	managers.forEach(IProfileManager::dispose);
    }


    @Test
    public void generateWritesTheProfileFileOnceTheEndpointsAreValid() throws Exception {
	EditorPage<?> page = open("endpoints.xmi");
	// Adds path orders with request listOrders so generation has one endpoint to write.
	ClientUIFixture.create(editor, ClientUIFixture.create(editor, editor.getContext().getRoot(), PathObject.TYPED_DESCRIBABLE, "orders"), RequestObject.TYPED_DESCRIBABLE, "listOrders");
	menu(page, editor.getContext().getProfilesRoot(), "Endpoints");
	type(page, ProfileNode.PROPERTY_NAME.getLabelforWidget(), "dev");
	ProfileNode profile = (ProfileNode) ((ProfilesNode) editor.getContext().getProfilesRoot()).getChildren().get(0);
	// The text file the test expects generation to write beside the model file.
	IFile file = editor.getContext().getFile().getParent().getFile(new org.eclipse.core.runtime.Path("endpoints-dev.txt"));

	// Set up before the Generate click: the dialog that refuses generation is closed with OK.
	expect(MessageDialog.class, shell -> press(shell, IDialogConstants.OK_LABEL)); // the base URL is still missing
	menu(page, profile, Messages.generate);
	ClientUIFixture.checkDialogs();
	// Refused generation leaves no file.
	assertFalse(file.exists());

	// Selecting the profile's first child shows the details holding the Base URL field.
	page.selectReveal(profile.getChildren().get(0));
	flush();
	type(page, "Base URL", "http://localhost:8080/api/");
	menu(page, ((ProfilesNode) editor.getContext().getProfilesRoot()).getChildren().get(0), Messages.generate);
	String text = new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
	// The base URL ends with a slash and the path is orders, so the written line holds the base
	// followed directly by orders with one slash between, preceded by a space and ended by a
	// newline.
	assertTrue(text.contains(" http://localhost:8080/api/orders\n"), text);
    }
}
