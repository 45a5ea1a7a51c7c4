package oracle.eclipse.tools.vbundle.ui.rest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.ui.util.BaseDialog;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.vbundle.rest.object.type.AttributeObject;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A dialog for selecting attributes of a resource type to use in a unique index.
 */
public class UniqueIndexAttributeDialog extends BaseDialog {

    /** Class which encapsulates information about a resource type attribute. */
    public static final class AttributeData {

        /**
         * This is the default status for attributes built without one, so they count as valid.
         */
        private static final IStatus OK_STATUS = DTRTUtil.createStatus(IStatus.OK, "AttributeData.OK_STATUS"); //$NON-NLS-1$

        public AttributeData(AttributeObject attributeObject) {
            this(attributeObject, OK_STATUS);
        }

        public AttributeData(AttributeObject attributeObject, IStatus validationStatus) {
            // Both fields are required to be non-null here, which equals and getValidationStatus
            // rely on.
            this.attributeObject = Objects.requireNonNull(attributeObject);
            this.validationStatus = Objects.requireNonNull(validationStatus);
        }

        /**
         * Returns the validation status for this attribute.
         * @return validation status
         */
        public IStatus getValidationStatus() {
            return validationStatus;
        }

        /**
         * Returns true if the attribute has a valid selection state.
         * @return selection status: true if valid, false otherwise
         */
        public boolean isOK() {
            return validationStatus.isOK();
        }

        /**
         * Returns attribute object
         * @return attribute object
         */
        public AttributeObject getAttributeObject() {
            return attributeObject;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // This is consistent with equals, because identical attribute objects always give the
            // same hash code. Severity and message are mixed in just as equals compares them.
            result = 31 * result + ((attributeObject == null) ? 0 : attributeObject.hashCode());
            result = 31 * result + ((validationStatus == null) ? 0 : validationStatus.getSeverity());
            result = 31 * result + ((validationStatus == null) ? 0 : validationStatus.getMessage().hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof AttributeData)) {
                return false;
            }
            AttributeData that = (AttributeData) obj;
            // Attribute objects are compared by identity, not equals. Two entries for equal but
            // distinct attribute objects are different.
            if (getAttributeObject() != that.getAttributeObject()) {
                return false;
            }
            IStatus thisStatus = getValidationStatus(), thatStatus = that.getValidationStatus();
            if (thisStatus.getSeverity() != thatStatus.getSeverity()) {
                return false;
            }
            // Statuses match on severity and message only, so two distinct status objects with the
            // same values are equal.
            if (!thisStatus.getMessage().equals(thatStatus.getMessage())) {
                return false;
            }
            return true;
        }

        private final AttributeObject attributeObject;
        private final IStatus validationStatus;
    }

    /** Interface for a client validator which validates the selected attributes */
    public interface Validator {

        /**
         * Validate the given change to the attribute selection state, returning the
         * status of the new set of attribute selections. The initial set of selections is passed in.
         * @param initialSelections initially selected attributes
         * @param currentSelections currently selected attributes
         * @param changedAttribute the attribute whose selection state is being changed
         * @return selections status
         */
        IStatus validate(List<AttributeData> initialSelections, List<AttributeData> currentSelections,
                         AttributeData changedAttribute);
    }

    private static final String DEFAULT_DIALOG_TITLE = Messages.attributeDialogDefaultTitle;
    private static final String DEFAULT_DIALOG_MESSAGE = Messages.attributeDialogDefaultMessage;
    private static final String SELECT_ALL_TITLE =  Messages.attributeDialogDefaultSelectAllLabel;
    private static final String DESELECT_ALL_TITLE =  Messages.attributeDialogDefaultSelectNoneLabel;
    private static final int SIZING_SELECTION_WIDGET_HEIGHT = 250;
    private static final int SIZING_SELECTION_WIDGET_WIDTH = 300;

    /**
     * Creates a list selection dialog.
     *
     * @param parentShell the parent shell
     * @param input the dialog's input elements
     * @param contentProvider the content provider for accessing elements
     * @param labelProvider the label provider which provides text and/or image
     *   for elements
     * @param title the dialog title, or <code>null</code> if a default title is to be used
     * @param message the message, or <code>null</code> if a default message is to
     *   be used
     */
    public UniqueIndexAttributeDialog(Shell parentShell, Object input, IStructuredContentProvider contentProvider,
            ILabelProvider labelProvider, String title, String message) {
        // A null title or message falls back to the default text.
        super(parentShell,
        (title != null) ? title : DEFAULT_DIALOG_TITLE,
        (message != null) ? message : DEFAULT_DIALOG_MESSAGE);

        // The effective message is kept so it can be restored once a validator stops reporting a
        // problem.
        originalMessage = (message != null) ? message : DEFAULT_DIALOG_MESSAGE;
        this.inputElement = input;
        this.contentProvider = contentProvider;
        this.labelProvider = labelProvider;
    }

    protected void addControls(FormToolkit toolkit, Composite parent) {
        // Dialog units are initialized before any conversion from dialog units to pixels, such as
        // the button spacing in addSelectionButtons.
        initializeDialogUnits(parent);
        createMessageArea(parent);

        this.listViewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = SIZING_SELECTION_WIDGET_HEIGHT;
        data.widthHint = SIZING_SELECTION_WIDGET_WIDTH;
        this.listViewer.getTable().setLayoutData(data);

        // The label and content providers must be set before initializeViewer supplies the input.
        listViewer.setLabelProvider(labelProvider);
        listViewer.setContentProvider(contentProvider);

        // add the select / deselect all button support
        addSelectionButtons(parent);

        // The input must be in place before checkInitialSelections, so the elements to check
        // already exist in the table.
        initializeViewer();

        if (!getInitialElementSelections().isEmpty()) {
            checkInitialSelections();
        }

        Dialog.applyDialogFont(parent);
    }

    /**
     * {@inheritDoc}
     *
     * Overridden so that we can disable the ok button.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);

        // OK starts disabled. handleAttributeStateChange is where it becomes enabled again, after
        // a validator judges a check change.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    /**
     * Returns the viewer used to show the list.
     *
     * @return the viewer, or <code>null</code> if not yet created
     */
    protected CheckboxTableViewer getViewer() {
        return listViewer;
    }

    /**
     * Initializes this dialog's viewer after it has been laid out.
     */
    private void initializeViewer() {
        listViewer.setInput(inputElement);
    }

    /**
     * Sets the result to be returned from this dialog.
     *
     * @param newResult the new selection
     */
    protected void setResult(List<AttributeData> newResult) {
        // A null argument clears the result, and getResult then reports an empty list.
        result = newResult;
    }

    /**
     * Returns the ordered list of selected attributes for this dialog.
     *
     * @return the ordered list of selected items, or an empty list if
     *  the dialog has been cancelled
     */
    public List<AttributeData> getResult() {
        // The caller gets a read-only view, or an empty list if no result was ever set (for
        // example when the dialog was cancelled).
        return result == null ? Collections.emptyList() : Collections.unmodifiableList(result);
    }

    @Override
    protected void okPressed() {
        // Build a list of selected children.
        Object[] children = contentProvider.getElements(inputElement);

        // Results follow the content provider's element order, not the order in which items were
        // checked. Every element must be an AttributeData for the cast. If the provider returns
        // null, the previous result is kept.
        if (children != null) {
            ArrayList<AttributeData> list = new ArrayList<AttributeData>();

            for (int i = 0; i < children.length; i++) {
                Object element = children[i];

                if (listViewer.getChecked(element)) {
                    list.add((AttributeData) element);
                }
            }

            setResult(list);
        }

        super.okPressed();
    }

    /** Adds the select all / deselect all buttons and the check state listener. */
    private void addSelectionButtons(Composite composite) {
        Composite buttonComposite = new Composite(composite, SWT.NONE);
        GridLayout layout = new GridLayout();
        // JFace's Dialog.createButton adds one column to the parent's GridLayout for each button
        // it creates. Starting at zero gives exactly one column per button.
        layout.numColumns = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        buttonComposite.setLayout(layout);
        // The button row is pushed to the right and does not grow vertically.
        GridData data = new GridData(SWT.END, SWT.TOP, true, false);
        buttonComposite.setLayoutData(data);

        Button selectButton = createButton(buttonComposite, IDialogConstants.SELECT_ALL_ID, SELECT_ALL_TITLE, false);

        SelectionListener listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                listViewer.setAllChecked(true);
            }
        };
        selectButton.addSelectionListener(listener);

        Button deselectButton = createButton(buttonComposite, IDialogConstants.DESELECT_ALL_ID, DESELECT_ALL_TITLE, false);
        listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                listViewer.setAllChecked(false);
            }
        };
        deselectButton.addSelectionListener(listener);

        listViewer.addCheckStateListener(new ICheckStateListener() {

            public void checkStateChanged(CheckStateChangedEvent event) {
                handleAttributeStateChange(event);
            }
        });
        // This turns on per-cell tooltips from the label provider.
        ColumnViewerToolTipSupport.enableFor(listViewer);
    }

    /**
     * Handle the selection or deselection of an attribute, updating the dialog's message and
     * the button state (enabled/disabled) as necessary.
     * @param event pertinent selection state event
     */
    private void handleAttributeStateChange(CheckStateChangedEvent event) {
        // Without a validator, a check change leaves both the message and the OK button as they
        // are.
        if (validator != null) {
            IStatus status = validator.validate(getInitialElementSelections(), getCurrentSelections(), (AttributeData) event.getElement());

            // A null status is treated as OK: the original message returns and OK is enabled.
            if (status != null && !status.isOK()) {
                setMessage(status.getMessage(), mapToMessageType(status));
            } else {
                setMessage(originalMessage);
            }

            // Only an error blocks OK. Warnings and information still allow the dialog to be
            // accepted.
            if (status != null && status.getSeverity() == IStatus.ERROR) {
                getButton(IDialogConstants.OK_ID).setEnabled(false);
            } else {
                getButton(IDialogConstants.OK_ID).setEnabled(true);
            }
        }
    }

    /**
     * Map the given status to a dialog message type.
     * @param status status to be mapped
     * @return message type
     */
    private int mapToMessageType(IStatus status) {
        // Severities with no match here, and a null status, show no icon. OK and CANCEL are mapped
        // to no icon as well.
        if (status != null) {
            switch (status.getSeverity()) {
            case IStatus.OK:
                return IMessageProvider.NONE;
            case IStatus.INFO:
                return IMessageProvider.INFORMATION;
            case IStatus.WARNING:
                return IMessageProvider.WARNING;
            case IStatus.ERROR:
                return IMessageProvider.ERROR;
            case IStatus.CANCEL:
                return IMessageProvider.NONE;
            }
        }
        return IMessageProvider.NONE;
    }

    /**
     * Sets the initial selection in this list. The given list of elements is
     * used to preset the selected items when the list is shown. At
     * dialog termination, the selection can be accessed using
     * <code>getResult</code>.
     *
     * @param selectedElements the initial selection
     */
    public void setInitialElementSelections(List<AttributeData> selectedElements) {
        // This is read when the controls are built, so it must be called before the dialog opens
        // to take effect. It is also passed to the validator as the baseline.
        this.initialSelections = selectedElements;
    }

    /**
     * Returns the list of elements that were initially selected.
     *
     * @return the list of initially selected elements
     */
    protected List<AttributeData> getInitialElementSelections() {
        return this.initialSelections;
    }

    /** Returns the currently checked attributes. */
    private List<AttributeData> getCurrentSelections() {
        List<AttributeData> list = new ArrayList<AttributeData>();
        for (Object element : listViewer.getCheckedElements()) {
            list.add((AttributeData) element);
        }
        return list;
    }

    /**
     * Set the {@link Validator} to be used to validate the selected (checked) attributes.
     * @param validator validator
     */
    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    /**
     * 'Check' the items in the list that are specified as being selected.
     */
    private void checkInitialSelections() {
        // Checking goes through the viewer, which matches by element equality, so entries must
        // equal the ones the content provider returns.
        Iterator<AttributeData> itemsToCheck = getInitialElementSelections().iterator();
        while (itemsToCheck.hasNext()) {
            listViewer.setChecked(itemsToCheck.next(), true);
        }
    }

    /**
     * Create the message area.
     *
     * @param composite
     *            the parent composite
     * @return the label
     */
    protected Label createMessageArea(Composite composite) {
        Label label = new Label(composite, SWT.NONE);
        if (this.message != null) {
            label.setText(this.message);
        }
        label.setFont(composite.getFont());
        return label;
    }

    private ILabelProvider labelProvider;

    private IStructuredContentProvider contentProvider;

    private String originalMessage;

    /**
     * This starts empty, so no items are checked unless a caller sets an initial selection.
     */
    private List<AttributeData> initialSelections = new ArrayList<AttributeData>();

    private Validator validator;

    CheckboxTableViewer listViewer;

    private String message=""; //$NON-NLS-1$

    /** Input element of the list viewer */
    private Object inputElement;

    /** Individual result list */
    private List<AttributeData> result;
}
