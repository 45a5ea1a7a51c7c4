/*
 * Wizard page with a single checkbox that records in the shared manager's "mergeDataTypes"
 * property whether data types should be merged. It asks for nothing else and marks itself complete
 * as soon as its controls are built.
 */
package oracle.eclipse.tools.ide.ui.rest.restimporter;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DataTypeOptionsPage extends WizardPage {
    
    private Button mergeDataTypeButton;
    private RESTImportWizardManager manager;

    public DataTypeOptionsPage(String pageName, RESTImportWizardManager manager) {
        super(pageName);
        setTitle(Messages.DataTypeOptionsPage_title);
        setDescription(Messages.DataTypeOptionsPage_desciption);
        this.manager = manager;
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(composite);
        DTRTUIUtil.applyGrabAllGridData(composite);
        
        mergeDataTypeButton = new Button(composite, SWT.CHECK);
        mergeDataTypeButton.setText(Messages.DataTypeOptionsPage_mergeCheckBoxText);
        mergeDataTypeButton.setSelection(true);
        // Written together with the initial selection, so the manager holds true even if the user
        // never touches the box.
        manager.setProperty("mergeDataTypes", true);
        mergeDataTypeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Copies every toggle, so the property keeps matching the checkbox state.
                manager.setProperty("mergeDataTypes", mergeDataTypeButton.getSelection());
            }
        });
        
        setControl(composite);
        setPageComplete(true);
    }

}
