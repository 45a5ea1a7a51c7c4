/*
 * Shows variable definitions in a single-selection table and lets the user change a variable's
 * type through an edit hyperlink or a double-click. Either path opens a dialog, builds a set-type
 * command, runs it through the REST service context and then refreshes the table. After each
 * refresh the viewer reselects a row: the row index taken from the client's handled command, else
 * the index remembered by the last edit, else the prior selection, else the first row. The
 * provider, client and context are shared by these paths, and edits need all three set first.
 */
package oracle.eclipse.tools.vbundle.ui.rest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.eclipse.tools.adf.dtrt.command.IRunnableCommand;
import oracle.eclipse.tools.adf.dtrt.ui.context.IUIObjectEditor;
import oracle.eclipse.tools.adf.dtrt.ui.provider.ObjectLabelProvider;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.util.MultipleInputControl;
import oracle.eclipse.tools.adf.dtrt.ui.util.MultipleInputDialog;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.MultiValueViewer;
import oracle.eclipse.tools.adf.dtrt.util.IDisposable;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.util.SetVarCommandRunnable;
import oracle.eclipse.tools.ide.rest.util.SetVarTypeCommandRunnable;
import oracle.eclipse.tools.ide.ui.rest.providers.VariableDefinitionContentProvider;
import oracle.eclipse.tools.rest.api.VariableDefinitionProvider;
import oracle.eclipse.tools.rest.api.VariableType;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.util.rest.api.APIUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * Variable table viewer.
 *
 * @param <T> decorated object
 * @param <VT> variable type
 */
public class VariableViewer<T extends BaseObject, VT extends VariableType> extends TableViewer implements IDisposable {
    
    /**
     * Sits in its own composite under the table; hidden unless the input's provider has variable
     * types, and enabled only while a VariableTypeData row is selected.
     */
    private ImageHyperlink editVarType;
    private VariableDefinitionProvider<T, VT> variableDefinitionProvider;
    private IUIObjectEditor.IObjectEditorClient client;
    private IRESTServiceContext context;
    /**
     * Row to reselect after the next refresh when the client's handled command names no index; -1
     * means none, and it is reset after each selection restore.
     */
    private int refreshIndex = -1;
    
    /**
     * Leaves the provider and client null, so setVariableDefinitionProvider and setClient must be
     * called before edits, because handleEditType and getVariableTypeValues read the provider
     * without a check.
     */
    public VariableViewer(FormToolkit toolkit, Composite parent) {
        this(null, null, toolkit, parent);
    }

    /**
     * Only clears references and disposes the hyperlink; the table control is not disposed here.
     */
    public void dispose() {
        variableDefinitionProvider = null;
        client = null;
        context = null;
        if (editVarType != null) {
            editVarType.dispose();
            editVarType = null;
        }
    }

    /**
     * The order matters: the table is built first, then the hyperlink composite is added to the
     * same parent, so the link appears after the table.
     */
    public VariableViewer(VariableDefinitionProvider<T, VT> variableDefinitionProvider, IUIObjectEditor.IObjectEditorClient client, FormToolkit toolkit, Composite parent) {
        super(parent, SWT.SINGLE | SWT.BORDER);
        this.variableDefinitionProvider = variableDefinitionProvider;
        this.client = client;
        toolkit.adapt(getTable());
        setContentProvider(new VariableDefinitionContentProvider<T>());
        ObjectLabelProvider lp = new ObjectLabelProvider() {
            @Override
            protected String doGetToolTipText(Object element) {
                // Only rows for a variable still on the default type get a tooltip; all others
                // return null and show none.
                if (element instanceof VariableDefinitionContentProvider.VariableTypeData && ((VariableDefinitionContentProvider.VariableTypeData) element).isDefaultType()) {
                    return Messages.variablesTooltip;
                }
                return null;
            }
        };
        setLabelProvider(lp);
        lp.setValidationStatusProvider(client);
        ColumnViewerToolTipSupport.enableFor(this);
        // This listener reads editVarType, which is assigned later in the constructor; that works
        // because selection events arrive only after construction.
        addSelectionChangedListener(new ISelectionChangedListener() {
            
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                Object element = DTRTUIUtil.getFirstElement(event.getSelection());
                editVarType.setEnabled(element instanceof VariableDefinitionContentProvider.VariableTypeData);
            }
        });
        addDoubleClickListener(new IDoubleClickListener() {
            
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // Double-click edits only when the hyperlink is visible, so it does nothing when
                // the provider offers no variable types.
                if (editVarType.isVisible()) {
                    Object element = DTRTUIUtil.getFirstElement(event.getSelection());
                    if (element instanceof VariableDefinitionContentProvider.VariableTypeData) {
                        handleEditType((VariableDefinitionContentProvider.VariableTypeData<T>) element, event.getViewer().getControl().getShell());
                    }
                }
            }
        });
        Composite c = toolkit.createComposite(parent);
        DTRTUIUtil.applyGrabVerticalGridData(c);
        GridLayoutFactory.fillDefaults().applyTo(c);
        editVarType = DTRTUIUtil.createImageHyperlink(toolkit, c, MultiValueViewer.ACTION_EDIT);
        editVarType.setEnabled(false);
        editVarType.setVisible(false);
        editVarType.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                Object element = DTRTUIUtil.getFirstElement(getSelection());
                if (element instanceof VariableDefinitionContentProvider.VariableTypeData) {
                    handleEditType((VariableDefinitionContentProvider.VariableTypeData<T>) element, ((Hyperlink) e.widget).getShell());
                }
            }
        });
    }
    
    @Override
    protected void inputChanged(Object input, Object oldInput) {
        if (editVarType != null) {
            // Visible only with a non-null input, a provider and at least one variable type from
            // APIUtil.
            editVarType.setVisible(input != null && 
                    getVariableDefinitionProvider() != null && !APIUtil.getVariableTypes(getVariableDefinitionProvider().getObject()).isEmpty());
        }
        super.inputChanged(input, oldInput);
    }

    private void handleEditType(VariableDefinitionContentProvider.VariableTypeData<T> data, Shell shell) {
        MultipleInputDialog dialog = new MultipleInputDialog(shell, Messages.editTypeDialogTitle, NLS.bind(Messages.editTypeDialogMessage, data.getVariable()));
        MultipleInputControl.Input<String> in = MultipleInputControl.Input.createStringInput().setLabel(Messages.varTypeLabel);
        // Keys are the dialog choices in insertion order: the default label first, then each type
        // name.
        Map<String, Type> variableTypeValues = getVariableTypeValues();
        in.setValues(true, variableTypeValues.keySet());
        in.setInitialValue(data.getType() == null ? Messages.defaultVarTypeLabel : data.getType().getName());
        dialog.addInput(in);
        // A variable with duplicates must keep the default type; picking any named type returns a
        // message and blocks OK.
        dialog.setInputsValidator(values -> {
            // returning a message string informs MultipleInputDialog it should
            // cancel its OK press, and it displays the message; null removes any message
            // and allows the OK press to happen
            if (data.hasDuplicate() &&
                    !Messages.defaultVarTypeLabel.equals(values.get(0)))
            {
                return Messages.dupVarsRequireDefault;
            }
            return null;
        });
        int res = dialog.open();
        if (res == Dialog.OK) {
            List<?> values = dialog.getValues();
            if (values.size() > 0) {
                Object value = values.get(0);
                if (value instanceof String) {
                    // The default label maps to null, so choosing it sets a null type; two types
                    // with the same name collapse to the later one in the map.
                    Type type = variableTypeValues.get(value);
                    SetVarTypeCommandRunnable<T, VT> r = new SetVarTypeCommandRunnable<T, VT>();
                    r.setLabel(Messages.commandVariableTypeLabel);
                    r.setObject(getVariableDefinitionProvider());
                    r.setVariable(data.getVariableDefinition(), data.getIndex());
                    r.setType(type);
                    IRunnableCommand command = SetVarCommandRunnable.createCommand(getContext(), r);
                    // The command is handed to the context first and then run by the execute call
                    // below, which picks it up from the context.
                    getContext().setExecuteCommand(command);
                    DTRTUIUtil.executeWithoutProgressMonitorDialog(shell, getContext(), null);
                    // Remembered so the edited row is selected again if the client's handled
                    // command carries no Integer index.
                    refreshIndex = data.getIndex();
                    refresh();
                }
            }
        }
    }

    private Map<String, Type> getVariableTypeValues() {
        Map<String, Type> variableTypes = new LinkedHashMap<String, Type>();
        variableTypes.put(Messages.defaultVarTypeLabel, null);
        // Needs a non-null provider; its object is the source of the type list.
        for (Type type : APIUtil.getVariableTypes(getVariableDefinitionProvider().getObject())) {
            variableTypes.put(type.getName(), type);
        }
        return variableTypes;
    }

    @Override
    public void refresh() {
        // Captured before super.refresh so it can be restored after the rows are rebuilt.
        ISelection selection = getSelection();
        super.refresh();
        refreshVarTypes(selection);
    }

    /**
     * Does nothing while the hyperlink is hidden. Example: editing row 1 of 3 sets refreshIndex to
     * 1 and row 1 is selected again; if the command removed the last of 3 rows with index 2, 2 is
     * not below the count of 2, so the saved selection is tried, and if that leaves nothing
     * selected the first row is chosen.
     */
    private void refreshVarTypes(ISelection selection) {
        if (editVarType != null) {
            if (editVarType.isVisible()) {
                int varIndex = getVariableIndex();
                // A row that no longer exists, such as the removed last one, gives no selection.
                if (varIndex >= 0 && varIndex < getTable().getItemCount()) {
                    TableItem item = getTable().getItem(varIndex);
                    selection = new StructuredSelection(item.getData());
                }
                if (selection != null) {
                    // Reading the selection back shows whether the element still exists; a
                    // vanished element gives an empty selection.
                    setSelection(selection, true);
                    selection = getSelection();
                }
                if (selection == null || selection.isEmpty()) {
                    Object element = getElementAt(0);
                    if (element != null) {
                        setSelection(new StructuredSelection(element), true);
                    }
                }
                refreshIndex = -1;
            }
        }
    }
    
    /**
     * Uses the first Integer among the handled command's affected objects, which takes priority
     * over refreshIndex.
     */
    private int getVariableIndex() {
        if (getClient() != null && getClient().getHandledCommand() != null) {
            Optional<?> varIndex = getClient().getHandledCommand().getAffectedObjects().stream().filter(o -> o instanceof Integer).findFirst();
            if (varIndex.isPresent()) {
                return (Integer) varIndex.get();
            }
        }
        return refreshIndex;
    }

    public VariableViewer<T, VT> setVariableDefinitionProvider(VariableDefinitionProvider<T, VT> variableDefinitionProvider) {
        this.variableDefinitionProvider = variableDefinitionProvider;
        return this;
    }
    
    private VariableDefinitionProvider<T, VT> getVariableDefinitionProvider() {
        return variableDefinitionProvider;
    }
    
    public VariableViewer<T, VT> setClient(IUIObjectEditor.IObjectEditorClient client) {
        // The assert only fires with assertions enabled; the label provider is also pointed at the
        // new client for validation status.
        assert client != null;
        this.client = client;
        ((ObjectLabelProvider)getLabelProvider()).setValidationStatusProvider(client);
        return this;
    }

    private IUIObjectEditor.IObjectEditorClient getClient() {
        return client;
    }

    /**
     * Must be set before a type edit, because handleEditType builds and runs its command through
     * this context.
     */
    public void setContext(IRESTServiceContext context) {
        this.context = context;
    }
    
    private IRESTServiceContext getContext() {
        return context;
    }
}
