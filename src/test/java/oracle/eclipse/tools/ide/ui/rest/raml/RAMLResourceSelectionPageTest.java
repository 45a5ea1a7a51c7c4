/*
 * Builds the RAML resource selection page on a bare shell, feeds it RAML text through the wizard
 * manager's inputString property as the file page would, and then shows it. Two valid documents in
 * a row, with the page hidden in between as Back does, must each replace the tree with only their
 * own path. Text the parser rejects must leave the tree empty, the page incomplete and the
 * selection error shown.
 */
package oracle.eclipse.tools.ide.ui.rest.raml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import oracle.eclipse.tools.ide.ui.rest.restimporter.RESTImportWizardManager;

/** The RAML import's resource page shows the file chosen last, after Back and another file, and refuses a rejected one. */
public class RAMLResourceSelectionPageTest {
    @Test
    public void anotherFileChosenAfterBackShowsItsResourcesAndARejectedOneLeavesThePageIncomplete() {
	Shell shell = new Shell(Display.getCurrent());
	try {
	    RESTImportWizardManager manager = new RESTImportWizardManager();
	    RAMLResourceSelectionPage page = new RAMLResourceSelectionPage("resources", manager);
	    page.createControl(shell);
	    // The tree is the first Tree among the page control's direct children.
	    Tree tree = (Tree) Stream.of(((Composite) page.getControl()).getChildren()).filter(Tree.class::isInstance).findFirst().orElseThrow();
	    for (String resource : new String[] { "orders", "customers" }) {
		// as the file page leaves it before Next
		manager.setProperty("inputString", String.join("\n", "#%RAML 1.0", "title: Shop", "/" + resource + ":", "  get:", ""));
		// Showing the page is what reads the property and rebuilds the tree, so each round sets
		// the text first.
		page.setVisible(true);
		// Only the current resource is expected, so items from the previous round must be gone.
		assertEquals(List.of(resource), Stream.of(tree.getItems()).map(TreeItem::getText).toList());
		page.setVisible(false);
	    }
	    // Without the RAML 1.0 header line the parser rejects the text.
	    manager.setProperty("inputString", "title: Shop"); // no RAML document: the parser rejects it
	    page.setVisible(true);
	    assertEquals(0, tree.getItemCount());
	    assertFalse(page.isPageComplete());
	    assertEquals(Messages.RAMLResourceSelectionPage_error_selectOnePathOrRequest, page.getErrorMessage());
	} finally {
	    // Disposed in finally so a failed assertion does not leave the shell open.
	    shell.dispose();
	}
    }
}
