/*
 * A details page made of a list of sections, all of which show the single object selected in the
 * master part. createContents first lets addDetailPageSections register the sections and then
 * builds each section's control to fill the parent's grid. After that, the form's selection
 * changes, refreshes and executed commands are forwarded to every section in registration order.
 * dispose releases the sections and empties the list, so later forwarding reaches none of them.
 */
package oracle.eclipse.tools.adf.dtrt.ui.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormPart;

/**
 * Details page of an IObject made of sections; by default one {@link BaseDetailPageSection.ObjectSection}.
 */
public class ObjectDetailsSectionPage<C extends IOEPEExecutableContext> extends BaseDetailPage<C> {
    /**
     * Registration order is kept: it sets the layout order, and the first entry receives the
     * focus.
     */
    private final List<BaseDetailPageSection> sections = new ArrayList<>();

    public ObjectDetailsSectionPage(EditorPage<C> editorPage) {
        super(editorPage);
    }

    /** Whether the page can show the object. */
    public static boolean appliesTo(Object object) {
        return object instanceof IObject;
    }

    /** Called once, when the contents are created. */
    protected void addDetailPageSections() {
        // Subclasses override this to add other or further sections; it must add them before
        // createContents loops over the list.
        addDetailPageSection(new BaseDetailPageSection.ObjectSection(this));
    }

    protected void addDetailPageSection(BaseDetailPageSection section) {
        sections.add(section);
    }

    /** The actions of the section's toolbar, asked each time an object is shown. */
    public List<? extends IAction> getSectionToolBarActions(IObject object) {
        return Collections.emptyList();
    }

    @Override
    public void createContents(Composite parent) {
        GridLayoutFactory.fillDefaults().applyTo(parent);
        // Sections must be registered here, before the loop, because only the sections already in
        // the list get a control.
        addDetailPageSections();
        for (BaseDetailPageSection section : sections) {
            DTRTUIUtil.applyGrabAllGridData(section.createControl(getManagedForm().getToolkit(), parent));
        }
    }

    @Override
    public void selectionChanged(IFormPart part, ISelection selection) {
        Object object = DTRTUIUtil.getFirstElement(selection);
        for (BaseDetailPageSection section : sections) {
            // A selection that is empty, not structured, or whose first element is not an IObject
            // passes null, so every section clears instead of keeping a stale object.
            section.setObject(object instanceof IObject ? (IObject) object : null);
        }
    }

    @Override
    public void refresh() {
        sections.forEach(BaseDetailPageSection::refresh);
    }

    void handleCommand(ICommand command) {
        for (BaseDetailPageSection section : sections) {
            section.handleCommand(command);
        }
    }

    @Override
    public void setFocus() {
        // With no sections there is nothing to take focus, and get(0) would throw.
        if (!sections.isEmpty()) {
            sections.get(0).setFocus();
        }
    }

    @Override
    public void dispose() {
        sections.forEach(BaseDetailPageSection::dispose);
        // The list is cleared after the sections are disposed, so a later refresh or handleCommand
        // touches no disposed section.
        sections.clear();
        super.dispose();
    }
}
