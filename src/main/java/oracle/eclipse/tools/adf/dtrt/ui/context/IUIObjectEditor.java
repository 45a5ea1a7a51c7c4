package oracle.eclipse.tools.adf.dtrt.ui.context;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.context.util.IObjectEditor;
import oracle.eclipse.tools.adf.dtrt.util.IObjectValidationStatusProvider;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Editor of one object, hosted by a details page section (or any other form part).
 */
public interface IUIObjectEditor extends IObjectEditor {
    /**
     * Services of the host: objects handed from one editor to the next, the validation status of
     * objects and the command being undone or redone.
     */
    interface IObjectEditorClient extends IObjectValidationStatusProvider {
        void addObject(Object object);

        /** Removes and returns the stored object of the given type, or null. */
        Object removeObject(Class<?> type);

        /** The command being undone or redone, or null. */
        ICommand getHandledCommand();
    }

    /** Asked by an editor to select another object (for example in the outline). */
    interface IObjectSelectionListener {
        void selectObject(ISelection selection);
    }

    /** Creates the controls, as a single child of parent, and returns it. */
    Control createControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent);

    /** Pushes the model state into the controls. */
    void refresh();

    /** Called after a command was executed, undone or redone; true if a control got the focus. */
    boolean handleCommand(ICommand command);

    void setClient(IObjectEditorClient client);

    void addObjectSelectionListener(IObjectSelectionListener listener);

    void dispose();
}
