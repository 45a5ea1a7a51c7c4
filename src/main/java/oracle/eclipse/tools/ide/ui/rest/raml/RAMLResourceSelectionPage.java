/*
 * Wizard page that lets the user pick which resources of a RAML document to include and how
 * generated code handles conflicts. The radio buttons write the chosen option to the shared
 * RESTImportWizardManager under "conflictOption". Each time the page is shown, it reads the
 * manager's "inputString" property. If that string has changed, the page reloads the checkbox tree
 * with every node checked. Each check change re-runs validation, which needs at least one checked
 * or grayed node. Callers later use getExcludedPaths to get the resource paths left unchecked.
 */
package oracle.eclipse.tools.ide.ui.rest.raml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.ide.ui.rest.restimporter.RESTImportWizardManager;
import oracle.eclipse.tools.rest.raml.gen.RAMLUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page class for selection of Resources to generate REST or DTRT
 */
public class RAMLResourceSelectionPage extends WizardPage {

  /**
   * Null until createControl runs; setVisible and getExcludedPaths use it without a null check.
   */
  private CheckboxTreeViewer treeViewer;
  protected RESTImportWizardManager manager;
  /**
   * Last input string loaded into the tree; comparing against it lets setVisible keep the user's
   * check marks when the page is shown again with the same RAML text.
   */
  private String cachedInput;

  protected RAMLResourceSelectionPage(String pageName, RESTImportWizardManager manager) {
    super(pageName);
    this.manager = manager;
    setTitle(Messages.RAMLResourceSelectionPage_title);
    setDescription(Messages.RAMLResourceSelectionPage_description);
  }

  public void createControl(Composite parent) {
    // initializing composite
    Composite composite = new Composite(parent, SWT.NONE);
    // Three columns let the three conflict radio buttons share one row, while the labels and the
    // tree span all three.
    GridLayoutFactory.fillDefaults().numColumns(3).margins(5, 5).applyTo(composite);
    DTRTUIUtil.applyGrabAllGridData(composite);

    // Built before the tree, so the conflict options appear above the resource list.
    createConflictOptions(composite);

    Label selectResourceLabel = new Label(composite, SWT.NONE);
    selectResourceLabel.setText(Messages.RAMLResourceSelectionPage_selectRAMLResourceLabel);
    GridDataFactory.fillDefaults().span(3, 1).indent(0, 10).applyTo(selectResourceLabel);
    // initializing the tree viewer
    treeViewer = new CheckboxTreeViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL);
    GridDataFactory.fillDefaults().span(3, 1).grab(true, true).applyTo(treeViewer.getControl());
    CheckboxTreeSelectionHelper.attach(treeViewer, new RAMLResourceContentProvider());
    treeViewer.setLabelProvider(new RAMLResourceLabelProvider());
    treeViewer.setInput(new Object()); // initialize with a non-null value

    // Every check toggle re-validates, so the wizard's completion state follows the selection at
    // once.
    treeViewer.addCheckStateListener(new ICheckStateListener() {
      public void checkStateChanged(CheckStateChangedEvent event) {
        RAMLResourceSelectionPage.this.validatePage();
      }
    });

    // Runs after the tree exists and before setControl, so subclass controls are placed below the
    // tree.
    createAdditionalControls(composite);

    setControl(composite);
  }

  /**
   * Create Conflict Resolution options
   *
   * @param composite
   */
  protected void createConflictOptions(Composite composite) {

    Label conflictLabel = new Label(composite, SWT.NONE);
    conflictLabel.setText(Messages.RAMLResourceSelectionPage_conflictLabel);
    GridDataFactory.fillDefaults().span(3, 1).applyTo(conflictLabel);

    // setting default values for REST generation.
    final Button mergeButton = new Button(composite, SWT.RADIO);
    mergeButton.setText(Messages.RAMLResourceSelectionPage_conflictMergeButton);
    mergeButton.setToolTipText(Messages.RAMLResourceSelectionPage_conflictMergeButtonToolTip);
    mergeButton.setSelection(true);
    mergeButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // In a radio group SWT also sends a selection event to the button being deselected, so
        // this check lets only the newly chosen option write the property.
        if (mergeButton.getSelection()) {
          manager.setProperty("conflictOption", "mergeOnConflict");
        }
      }
    });
    final Button replaceButton = new Button(composite, SWT.RADIO);
    replaceButton.setText(Messages.RAMLResourceSelectionPage_conflictReplaceButton);
    replaceButton.setToolTipText(Messages.RAMLResourceSelectionPage_conflictReplaceButtonToolTip);
    replaceButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        if (replaceButton.getSelection()) {
          manager.setProperty("conflictOption", "replaceOnConflict");
        }
      }
    });

    final Button createNewButton = new Button(composite, SWT.RADIO);
    createNewButton.setText(Messages.RAMLResourceSelectionPage_conflictCreateButton);
    createNewButton.setToolTipText(Messages.RAMLResourceSelectionPage_conflictCreateButtonToolTip);
    createNewButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        if (createNewButton.getSelection()) {
          manager
              .setProperty("conflictOption", "createNewMethodOnConflict");
        }
      }
    });
  }

  /**
   * Empty hook that subclasses override to add their own controls.
   */
  protected void createAdditionalControls(Composite composite) {

  }

  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      String newString = getInputString();
      // A null input, or one equal to the cached string, skips the reload, so unchanged RAML keeps
      // the user's earlier checks.
      if (newString != null && !newString.equals(cachedInput)) {
        cachedInput = newString;
        treeViewer.setInput(cachedInput);
        // Expanding first creates the items for nested nodes, so setAllChecked reaches them as
        // well as the top level.
        treeViewer.expandAll();
        // A fresh input starts with every resource checked, which means nothing is excluded by
        // default; RAML the parser rejects gives an empty tree, which leaves the page incomplete.
        treeViewer.setAllChecked(true);
        // setAllChecked does not notify check-state listeners, so validation has to be called
        // directly here.
        validatePage();
      }
    }

    // Called after the reload so the page appears with the new tree already in place.
    super.setVisible(visible);

  }

  /**
   * Protected so subclasses can supply the RAML text from another source; a null return leaves the
   * tree as it is.
   */
  protected String getInputString() {
    return (String) manager.getProperty("inputString");
  }

  /**
   * Fails only when nothing is checked and nothing is grayed; for example, zero checked and zero
   * grayed shows the error and blocks completion.
   */
  private void validatePage() {
    IStatus validate = null;
    if (treeViewer.getCheckedElements().length == 0 && treeViewer.getGrayedElements().length == 0) {
      validate =
          new Status(IStatus.ERROR, "oracle.eclipse.tools.rest.raml",
                     Messages.RAMLResourceSelectionPage_error_selectOnePathOrRequest);
    }
    // A null status means the page is valid, and any earlier error message is cleared.
    if (validate != null && !validate.isOK()) {
      setErrorMessage(validate.getMessage());
      setPageComplete(false);
    } else {
      setErrorMessage(null);
      setPageComplete(true);
    }
  }

  /**
   * Returns the paths of all tree elements minus the paths of the checked ones. With nodes /a,
   * /a/b and /c, and /a and /a/b checked, it returns {/c}. The comparison is by path string, so an
   * unchecked node that shares a path with a checked one is not reported.
   */
  public Set<String> getExcludedPaths() {
    // Without a tree content provider the tree cannot be walked, so an empty set is returned and
    // nothing counts as excluded.
    if (this.treeViewer.getContentProvider() instanceof ITreeContentProvider) {
      ITreeContentProvider contentProvider =
        (ITreeContentProvider) this.treeViewer.getContentProvider();
      Object input = this.treeViewer.getInput();
      List<Object> checkedElements =
        new ArrayList<Object>(Arrays.asList(this.treeViewer.getCheckedElements()));
      Set<String> checkedElementPaths = new HashSet<String>();
      for (Object checkedElement : checkedElements) {
        checkedElementPaths.add(RAMLUtil.getPath(checkedElement));
      }
      Collection<? extends Object> allElements = getAllElements(contentProvider, input);
      Set<String> uncheckedElementPaths = new HashSet<>();
      for (Object element : allElements) {
        uncheckedElementPaths.add(RAMLUtil.getPath(element));
      }
      uncheckedElementPaths.removeAll(checkedElementPaths);
      return uncheckedElementPaths;
    }
    return Collections.emptySet();
  }

  /**
   * Collects the top-level elements and, through getAllChildren, every descendant into one set;
   * duplicates collapse by equals.
   */
  private Collection<? extends Object> getAllElements(ITreeContentProvider contentProvider,
                                                      Object input) {
    Collection<Object> toReturn = new HashSet<Object>();
    Object[] elements = contentProvider.getElements(input);
    for (Object element : elements) {
      toReturn.add(element);
      toReturn.addAll(getAllChildren(contentProvider, element));
    }

    return toReturn;
  }

  /**
   * Depth-first recursion whose depth equals the tree depth; a node with no children adds nothing
   * here.
   */
  private Collection<? extends Object> getAllChildren(ITreeContentProvider contentProvider,
                                                      Object element) {
    Collection<Object> toReturn = new HashSet<Object>();

    Object[] children = contentProvider.getChildren(element);
    for (Object child : children) {
      toReturn.add(child);
      toReturn.addAll(getAllChildren(contentProvider, child));
    }
    return toReturn;
  }

}
