/*
 * An outline tree whose context menu offers one New action per creatable type, plus Delete, Move
 * Up and Move Down. updateActions recomputes the shared state (the single selected object, the
 * creatable types and the enabled flags) on each selection change, and renderTreeMenu builds the
 * menu from that state. Each action builds a command of the context, hands it over with
 * setExecuteCommand, runs it through DTRTUIUtil.executeWithoutProgressMonitorDialog and, when it
 * ran, selects the object that matters afterwards: the created object, the deleted objects'
 * parent, or the moved object. Move is allowed only within a multi-valued EMF containment list.
 */
package oracle.eclipse.tools.adf.dtrt.ui.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.context.command.ICreateObjectCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.IDeleteObjectCommand;
import oracle.eclipse.tools.adf.dtrt.context.command.IReorderCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectDecorator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Outline with the New (one action per creatable type), Delete, Move Up and Move Down actions, all
 * run as commands of the context.
 */
public abstract class Outline<C extends IOEPEExecutableContext> extends BaseOutline<C> {
    /**
     * Starts empty, so the menu shows no New actions until updateActions has seen a selection.
     */
    private List<? extends ITypedDescribable> creatableTypes = Collections.emptyList();
    /**
     * Set only when exactly one IObject is selected, otherwise null; create and move act on it.
     */
    private IObject selectedObject;
    private IAction deleteAction;
    private IAction moveUpAction;
    private IAction moveDownAction;

    /**
     * @param id unique id of this placement of the outline (block or Outline view)
     */
    protected Outline(EditorPage<C> editorPage, String id) {
        super(editorPage);
    }

    /** The types of the objects that can be created under the selected object (may be null). */
    protected abstract List<? extends ITypedDescribable> computeCreatableTypes(Object selectedObject);

    @Override
    protected void createActions() {
        deleteAction = new Action(Messages.delete, PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
            ISharedImages.IMG_TOOL_DELETE)) {
            @Override
            public void run() {
                delete();
            }
        };
        moveUpAction = new Action(Messages.moveUp) {
            @Override
            public void run() {
                move(-1);
            }
        };
        moveDownAction = new Action(Messages.moveDown) {
            @Override
            public void run() {
                move(1);
            }
        };
        // The Delete key goes through the action's enabled flag, so it obeys the same rules as the
        // menu entry.
        getViewer().getTree().addKeyListener(KeyListener.keyPressedAdapter(e -> {
            if (e.keyCode == SWT.DEL && deleteAction.isEnabled()) {
                deleteAction.run();
            }
        }));
    }

    @Override
    protected void updateActions(ISelection selection) {
        // The raw first element is used even when it is not an IObject, so subclasses decide what
        // can be created under it.
        Object first = DTRTUIUtil.getFirstElement(selection);
        List<IObject> objects = getSelectedObjects(selection);
        selectedObject = objects.size() == 1 ? objects.get(0) : null;
        // When several objects are selected, New is offered for none of them.
        creatableTypes = objects.size() <= 1 ? computeCreatableTypes(first) : Collections.emptyList();
        // A temporary command is created only to ask canDelete for each object; it is disposed
        // below whether or not the actions exist yet.
        IDeleteObjectCommand command = getContext().createCommand(IDeleteObjectCommand.class);
        // The actions are null until createActions has run.
        if (deleteAction != null) {
            // Delete needs a command, at least one selected IObject, and every one of them
            // deletable.
            deleteAction.setEnabled(command != null && !objects.isEmpty() && objects.stream().allMatch(command::canDelete));
            // getIndex returns -1 for a null selectedObject, so moving is disabled on empty or
            // multiple selection.
            moveUpAction.setEnabled(getIndex(selectedObject, -1) >= 0);
            moveDownAction.setEnabled(getIndex(selectedObject, 1) >= 0);
        }
        if (command != null) {
            command.dispose();
        }
    }

    @Override
    protected void renderTreeMenu(Menu menu) {
        // New actions are built fresh each time the menu is rendered, from the types computed at
        // the last selection change.
        for (ITypedDescribable type : creatableTypes) {
            IAction action = new Action(NLS.bind(Messages.newObject, type.getDescriptor().getLabel())) {
                @Override
                public void run() {
                    create(type);
                }
            };
            if (type.getDescriptor().getImageData() != null) {
                action.setImageDescriptor(DTRTUIUtil.getImageDescriptor(type.getDescriptor().getImageData()));
            }
            DTRTUIUtil.renderAction(menu, action);
        }
        // The separator after the New actions is added only when there are some, so the menu never
        // begins with a separator.
        if (!creatableTypes.isEmpty()) {
            DTRTUIUtil.renderAction(menu, DTRTUIUtil.SEPARATOR_ACTION);
        }
        DTRTUIUtil.renderAction(menu, deleteAction);
        DTRTUIUtil.renderAction(menu, DTRTUIUtil.SEPARATOR_ACTION);
        DTRTUIUtil.renderAction(menu, moveUpAction);
        DTRTUIUtil.renderAction(menu, moveDownAction);
    }

    protected IAction getDeleteAction() {
        return deleteAction;
    }

    /**
     * Non-IObject elements of the selection are dropped; a non-structured selection gives an empty
     * list.
     */
    private static List<IObject> getSelectedObjects(ISelection selection) {
        List<IObject> objects = new ArrayList<>();
        if (selection instanceof IStructuredSelection) {
            for (Object o : ((IStructuredSelection) selection).toList()) {
                if (o instanceof IObject) {
                    objects.add((IObject) o);
                }
            }
        }
        return objects;
    }

    /**
     * The index the object moves to in its EMF list when moved by delta, or -1 when it cannot move.
     */
    private static int getIndex(IObject object, int delta) {
        // The object is unwrapped first, because the EMF containment is held by the decorated
        // object, not by its decorator.
        Object decorated = BaseObjectDecorator.toDecoratedObject(object);
        // Only an EObject held in a many-valued containment feature has an ordered list of
        // siblings to move within.
        if (object == null || !(decorated instanceof EObject) || ((EObject) decorated).eContainmentFeature() == null
            || !((EObject) decorated).eContainmentFeature().isMany()) {
            return -1;
        }
        EObject eObject = (EObject) decorated;
        // The sibling list is the container's value of that containment feature, with the object
        // itself included.
        List<?> list = (List<?>) eObject.eContainer().eGet(eObject.eContainmentFeature());
        // Example: with 3 siblings and the object at index 2, a delta of +1 gives 3, which is not
        // below the size, so -1 is returned; a delta of -1 gives 1.
        int index = list.indexOf(eObject) + delta;
        return index >= 0 && index < list.size() ? index : -1;
    }

    private void create(ITypedDescribable type) {
        // The new object is created under selectedObject, which is null when zero or several
        // objects are selected.
        ICreateObjectCommand command = getContext().createCommand(ICreateObjectCommand.class);
        command.setParent(selectedObject).setType(type);
        getContext().setExecuteCommand(command);
        // The created object is selected only when the command ran and reports it.
        if (DTRTUIUtil.executeWithoutProgressMonitorDialog(getShell(), getContext(), null)
            && command.getCreatedObject() != null) {
            getViewer().setSelection(new StructuredSelection(command.getCreatedObject()), true);
        }
    }

    private void delete() {
        List<IObject> objects = getSelectedObjects(getViewer().getSelection());
        // Requires a non-empty selection, which the enabled flag ensures. The parent is read
        // before the command runs so that the selection can move to it afterwards.
        IObject parent = objects.get(0).getParent();
        IDeleteObjectCommand command = getContext().createCommand(IDeleteObjectCommand.class);
        command.setObjects(objects);
        getContext().setExecuteCommand(command);
        if (DTRTUIUtil.executeWithoutProgressMonitorDialog(getShell(), getContext(), null) && parent != null) {
            getViewer().setSelection(new StructuredSelection(parent), true);
        }
    }

    private void move(int delta) {
        // The field is copied to a local because updateActions may reassign it while the command
        // runs; the local keeps the same object to reselect.
        IObject object = selectedObject;
        IReorderCommand command = getContext().createCommand(IReorderCommand.class);
        // The target index is recomputed at run time from the current list, not taken from the
        // moment the action was enabled.
        command.setObject(object).setNewIndex(getIndex(object, delta));
        getContext().setExecuteCommand(command);
        if (DTRTUIUtil.executeWithoutProgressMonitorDialog(getShell(), getContext(), null)) {
            getViewer().setSelection(new StructuredSelection(object), true);
        }
    }
}
