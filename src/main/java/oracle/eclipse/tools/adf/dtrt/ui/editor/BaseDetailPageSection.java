/*
 * Declares the lifecycle of a section inside a details page (create the control, set the shown
 * object, refresh, forward commands, focus, dispose), with ObjectSection as an implementation.
 * ObjectSection builds a title-bar section with a flat toolbar as its text client and a client
 * composite that hosts an IUIObjectEditor. setObject rebuilds the toolbar actions and the editor
 * for each new object and titles the section with the object's label and type label. createControl
 * must run before setObject, refresh, handleCommand or setFocus, since they use the section,
 * toolbar and client it creates.
 */
package oracle.eclipse.tools.adf.dtrt.ui.editor;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.context.util.IObjectEditor;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.context.IUIObjectEditor;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A section of a details page, showing the page's selected object.
 */
public abstract class BaseDetailPageSection {
    /**
     * Shows the object in a forms section: the page's toolbar actions for the object and, as the
     * body, the object's IUIObjectEditor from the context.
     */
    public static class ObjectSection extends BaseDetailPageSection {
        private final ObjectDetailsSectionPage<?> page;
        private FormToolkit toolkit;
        private Section section;
        private Composite client;
        private ToolBarManager toolBarManager;
        private IObject object;
        /**
         * Built by setObject for each object and disposed before the next one; null when no object
         * is shown or the context supplies no editor.
         */
        private IUIObjectEditor editor;

        public ObjectSection(ObjectDetailsSectionPage<?> page) {
            this.page = page;
        }

        @Override
        public Control createControl(FormToolkit toolkit, Composite parent) {
            this.toolkit = toolkit;
            // Passing true makes expanding or collapsing relayout the page's managed form; the
            // null title shows as empty until setObject sets it.
            section = BaseDetailPage.createSection(page.getManagedForm(), toolkit, parent, null, true,
                Section.EXPANDED | Section.DESCRIPTION);
            toolBarManager = new ToolBarManager(SWT.FLAT);
            // The toolbar control sits in the title bar as the section's text client, so the
            // object's actions appear beside the title.
            section.setTextClient(toolBarManager.createControl(section));
            client = toolkit.createComposite(section);
            GridLayoutFactory.fillDefaults().applyTo(client);
            section.setClient(client);
            return section;
        }

        @Override
        public void setObject(IObject object) {
            // The same object with an editor already built returns early; if the editor is
            // missing, the section is rebuilt, so setting the same object again tries to create
            // the editor again.
            if (object == this.object && editor != null) {
                return;
            }
            // The old editor and every control in the client go first, so the new editor's control
            // becomes the client's only child.
            disposeEditor();
            this.object = object;
            toolBarManager.removeAll();
            if (object != null) {
                page.getSectionToolBarActions(object).forEach(toolBarManager::add);
                IOEPEExecutableContext context = page.getContext();
                // An editor is created only when the context implements IObjectEditorProvider;
                // otherwise the body stays empty.
                editor = context instanceof IObjectEditor.IObjectEditorProvider ? ((IObjectEditor.IObjectEditorProvider) context)
                    .createObjectEditor(IUIObjectEditor.class, object) : null;
            }
            // update(true) forces the toolbar to rebuild its items after the removeAll and adds
            // above.
            toolBarManager.update(true);
            updateTitle();
            if (editor != null) {
                CommonEditor<?> commonEditor = page.getEditorPage().getEditor();
                // The common editor serves as the editor's client, and selection requests from the
                // editor go to its showSelection.
                editor.setClient(commonEditor);
                editor.addObjectSelectionListener(selection -> commonEditor.showSelection(selection, null));
                // The editor's single control is set to take all the space in the client, then
                // refresh fills it from the model.
                DTRTUIUtil.applyGrabAllGridData(editor.createControl(page.getManagedForm(), toolkit, client));
                editor.refresh();
            }
            // Layout first, then reflow: the client's new children change the section's size, so
            // the whole form must be laid out again.
            section.layout(true, true);
            page.getManagedForm().reflow(true);
        }

        private void updateTitle() {
            section.setText(object != null ? DTRTUtil.getLabel(object) : ""); //$NON-NLS-1$
            section.setDescription(object != null ? object.getTypeDescriptor().getLabel() : ""); //$NON-NLS-1$
        }

        private boolean isLive() {
            // A non-null editor implies a non-null object, because setObject builds an editor only
            // for a non-null object.
            return editor != null && !object.isDeleted() && !object.isDisposed();
        }

        @Override
        public void refresh() {
            if (isLive()) {
                updateTitle();
                editor.refresh();
            }
        }

        @Override
        public void handleCommand(ICommand command) {
            if (isLive()) {
                editor.handleCommand(command);
            }
        }

        @Override
        public void setFocus() {
            // Focus goes to the client composite, which SWT passes on to a child that can take it.
            client.setFocus();
        }

        private void disposeEditor() {
            if (editor != null) {
                editor.dispose();
                editor = null;
            }
            // Children are disposed even when there was no editor, so nothing left in the client
            // survives.
            for (Control child : client.getChildren()) {
                child.dispose();
            }
        }

        @Override
        public void dispose() {
            // A disposed client means its widgets are already gone with their parent, so only the
            // toolbar manager is still released.
            if (client != null && !client.isDisposed()) {
                disposeEditor();
            }
            if (toolBarManager != null) {
                toolBarManager.dispose();
            }
        }
    }

    /** Creates the section's control in parent and returns it. */
    public abstract Control createControl(FormToolkit toolkit, Composite parent);

    /** Shows the object (null: none). */
    public abstract void setObject(IObject object);

    public abstract void refresh();

    /** Passes a command of the context to the section's editor. */
    public abstract void handleCommand(ICommand command);

    public abstract void setFocus();

    public abstract void dispose();
}
