/*
 * Drives the New REST service wizard through its page's widgets in a dialog that does not block.
 * openWizard initializes the wizard with the workbench and an empty selection, opens the dialog
 * and flushes pending events, so the page is built before a test reads it. Tests then type into
 * the page's text fields and press dialog buttons. After each test the dialog is closed if it is
 * still open, and the test fails unless UIFixture.closeAll returns an empty list.
 */
package oracle.eclipse.tools.rest.ide.tests;

import static oracle.eclipse.tools.rest.ide.tests.UIFixture.find;
import static oracle.eclipse.tools.rest.ide.tests.UIFixture.nls;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import oracle.eclipse.tools.adf.dtrt.util.DTRTApplicationProjectType;
import oracle.eclipse.tools.adf.dtrt.util.DescribableResource;
import oracle.eclipse.tools.common.ui.wizards.NewFileWizardPage;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.ui.rest.editor.RESTServiceEditor;
import oracle.eclipse.tools.ide.ui.rest.wizard.NewRESTServiceWizard;

/** The New REST service wizard in a dialog, driven through its page's widgets. */
public class NewRESTServiceWizardUITest {
    private static final String MESSAGES = "oracle.eclipse.tools.ide.ui.rest.wizard.Messages";

    private WizardDialog dialog;

    @AfterEach
    public void closeEditors() {
	// A test that finished the wizard has already disposed the shell, so only a dialog that is
	// still showing gets closed.
	if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
	    dialog.close();
	}
	assertEquals(List.of(), UIFixture.closeAll());
    }

    private WizardDialog openWizard(NewRESTServiceWizard wizard) {
	UIFixture.call(wizard, "init", UIFixture.workbench(), StructuredSelection.EMPTY);
	dialog = new WizardDialog(UIFixture.shell(), wizard);
	// Because it does not block, open returns at once and the test can drive the widgets itself.
	dialog.setBlockOnOpen(false);
	dialog.create();
	UIFixture.own(dialog.getShell());
	dialog.open();
	UIFixture.flush();
	return dialog;
    }

    /** The container field and the file name field of the page. */
    private static Text[] fields(NewFileWizardPage page) {
	// The Text widgets come in the page's order, so index 0 is the container field and index 1 is
	// the file name field.
	return UIFixture.findAll(page.getControl(), Text.class, t -> true).toArray(new Text[0]);
    }

    @Test
    public void wizardListsTheViewProjectWritesAnEmptyServiceOpensItAndRemembersTheFolder() throws Exception {
	IProject view = Fixture.viewProject();
	// Two other projects, one with only the application nature and one with no nature, must not be
	// offered.
	Fixture.project("app.assembly", DTRTApplicationProjectType.MOBILE_APPLICATION_NATURE);
	Fixture.project("plain");
	NewRESTServiceWizard wizard = new NewRESTServiceWizard();
	// Clearing the remembered folder makes the page fall back to its default container, the view
	// project.
	wizard.getDialogSettings().put("containerPath", (String) null);
	openWizard(wizard);
	NewFileWizardPage page = (NewFileWizardPage) wizard.getPages()[0];

	Tree tree = find(page.getControl(), Tree.class, t -> true);
	assertEquals(List.of("app.view"), Stream.of(tree.getItems()).map(i -> i.getText()).toList());
	assertEquals(view.getFullPath(), page.getContainerFullPath());
	// The default file name is the message bound with the number 1, followed by .xmi.
	assertEquals(NLS.bind(nls(MESSAGES, "restServiceFileName"), 1) + ".xmi", fields(page)[1].getText());
	assertTrue(page.isPageComplete(), page.getErrorMessage());

	fields(page)[1].setText("wizard1.xmi");
	UIFixture.press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
	// Finish closed the dialog, so its shell is gone or disposed.
	assertTrue(dialog.getShell() == null || dialog.getShell().isDisposed());

	IFile file = view.getFile("wizard1.xmi");
	assertTrue(file.exists());
	Object editor = UIFixture.activeEditor();
	assertTrue(editor instanceof RESTServiceEditor);
	assertEquals(file, ((RESTServiceEditor) editor).getContext().getFile());
	// Reopening the written file from disk shows an empty service with no paths and no types.
	IRESTServiceContext context = Fixture.open(file);
	assertTrue(Fixture.root(context).getPaths().isEmpty());
	assertTrue(Fixture.domain(context).getTypes().isEmpty());
	context.dispose();
	// A new wizard reads the folder used last, so the setting outlives the wizard instance that
	// wrote it.
	assertEquals("/app.view", new NewRESTServiceWizard().getDialogSettings().get("containerPath"));
    }

    @Test
    public void pageRefusesANameWithoutXmiAndAFolderOutsideAViewProject() throws Exception {
	Fixture.viewProject();
	IProject assembly = Fixture.project("app.assembly", DTRTApplicationProjectType.MOBILE_APPLICATION_NATURE);
	NewRESTServiceWizard wizard = new NewRESTServiceWizard();
	openWizard(wizard);
	NewFileWizardPage page = (NewFileWizardPage) wizard.getPages()[0];
	Text[] fields = fields(page);

	fields[1].setText("orders.txt");
	// A name that does not end in .xmi gets the invalidExtension error, with xmi as its argument.
	assertEquals(NLS.bind(nls(MESSAGES, "invalidExtension"), "xmi"), page.getErrorMessage());
	assertFalse(page.isPageComplete());

	fields[1].setText("orders2.xmi");
	fields[0].setText(assembly.getFullPath().toString());
	// A project with the application nature but without the view nature is refused with the
	// unsupportedProject error, which names the project.
	assertEquals(NLS.bind(nls(MESSAGES, "unsupportedProject"), DescribableResource.toString(assembly)), page.getErrorMessage());
	assertFalse(page.isPageComplete());
	// While the page is incomplete, Finish also stays disabled.
	assertFalse(UIFixture.button(dialog.getShell(), IDialogConstants.FINISH_LABEL).isEnabled());

	fields[0].setText("/app.view");
	// Switching back to the view project, with the valid name kept, clears the error.
	assertNull(page.getErrorMessage());
	assertTrue(page.isPageComplete());
    }
}
