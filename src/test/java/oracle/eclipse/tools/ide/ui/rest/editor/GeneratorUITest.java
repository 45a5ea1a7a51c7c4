/*
 * Runs the editor's generate-artifact action on a service that has a path "orders" with a request
 * "listOrders". The queued answers save the unsaved changes, choose a generator by its label,
 * probe the folder page with "/" and then finish with the suggested folder. After the action
 * returns, the test checks the error message and Finish state recorded inside the wizard, that the
 * editor is no longer dirty, and that gen-api.txt beside the service file mentions /orders.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.expect;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.get;
import static oracle.eclipse.tools.ide.ui.rest.editor.ClientUIFixture.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.vbundle.rest.object.restapi.PathObject;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RequestObject;

/** The artifact generator wizard through the editor, with the stand-in bundle's contributed generator. */
public class GeneratorUITest {
    private RESTServiceEditor editor;

    /** Installs and starts the stand-in bundle once; its plugin.xml joins the extension registry. */
    static void installStubs() throws Exception {
	BundleContext context = FrameworkUtil.getBundle(RESTServiceEditor.class).getBundleContext();
	// A "reference:file:" location points the framework at the jar named by the rest.ide.stubs.jar
	// system property.
	context.installBundle("reference:file:" + System.getProperty("rest.ide.stubs.jar")).start();
    }

    @AfterEach
    public void tearDown() {
	if (editor != null) {
	    ClientUIFixture.close(editor);
	}
	// Checked after every test so a wizard that never opened, or a stray dialog, fails here.
	ClientUIFixture.checkDialogs();
    }


    @Test
    public void generatorWizardRefusesTheWorkspaceRootAsFolderAndWritesItsFileAfterTheServiceIsSaved() throws Exception {
	installStubs();
	editor = ClientUIFixture.openEditor("gen.xmi", RESTServiceEditor.REST_API_PAGE_ID);
	// The inner call makes the path under the root and the outer call adds the request to it; the
	// editor is now dirty, which is why a save prompt is expected first.
	ClientUIFixture.create(editor, ClientUIFixture.create(editor, editor.getContext().getRoot(), PathObject.TYPED_DESCRIBABLE, "orders"), RequestObject.TYPED_DESCRIBABLE, "listOrders");
	expect(MessageDialog.class, shell -> press(shell, IDialogConstants.OK_LABEL)); // save the unsaved changes first
	// An array because the lambda cannot assign locals: slot 0 holds the error message or a thrown
	// exception, slot 1 the Finish button's enabled state.
	Object[] rootError = new Object[2];
	expect(WizardDialog.class, shell -> {
	    try {
		// "viewer" is a private field of the wizard's first page, read by reflection.
		TableViewer generators = get(((WizardDialog) shell.getData()).getCurrentPage(), "viewer");
		Object sample = ((List<?>) generators.getInput()).stream()
			.filter(g -> ((ITypedDescribable) g).getDescriptor().getLabel().equals("API listing (text)")).findFirst().orElseThrow();
		generators.setSelection(new StructuredSelection(sample));
	    } catch (Exception e) {
		throw new AssertionError(e);
	    }
	    press(shell, IDialogConstants.NEXT_LABEL);
	    Text folder = ClientUIFixture.field(shell, "Enter or select the parent folder:");
	    // The suggested folder is kept so it can be restored before finishing.
	    String chosen = folder.getText();
	    try {
		folder.setText("/");
		rootError[0] = ((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage();
		rootError[1] = ClientUIFixture.button(shell, IDialogConstants.FINISH_LABEL).isEnabled();
	    } catch (RuntimeException e) {
		// A failure inside the probe is stored, not thrown, so the wizard still finishes and the
		// assertions below report it.
		rootError[0] = e;
	    }
	    folder.setText(chosen);
	    press(shell, IDialogConstants.FINISH_LABEL);
	});
	// Both answers have run by the time the action returns, so the results can be checked
	// directly.
	editor.getGenerateArtifactAction().run();

	assertEquals("Select the parent folder.", rootError[0]);
	assertEquals(false, rootError[1]);

	assertFalse(editor.isDirty());
	// The file is expected in the same folder as gen.xmi.
	IFile listing = editor.getContext().getFile().getParent().getFile(new org.eclipse.core.runtime.Path("gen-api.txt"));
	assertTrue(listing.exists());
	String text = new String(listing.getContents().readAllBytes(), StandardCharsets.UTF_8);
	assertTrue(text.contains("/orders"), text);
    }
}
