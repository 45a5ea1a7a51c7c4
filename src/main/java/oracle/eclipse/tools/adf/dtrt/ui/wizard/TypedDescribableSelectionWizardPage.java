/*
 * A wizard selection page listing typed describables in a single-selection table. Selecting one
 * asks the subclass for a wizard, wraps it in a Node cached per describable, and makes that node
 * the page's selected node, whose wizard supplies the next pages. A double click moves on only
 * when the page can flip. DefaultTypeDescriptorWizard is a ready one-page wizard that a subclass
 * can return from createWizard, implementing only the finish step.
 */
package oracle.eclipse.tools.adf.dtrt.ui.wizard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.ui.provider.DescribableLabelProvider;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Lists typed describables; the selected one supplies, through {@link #createWizard}, the wizard
 * of the next pages.
 */
public abstract class TypedDescribableSelectionWizardPage extends WizardSelectionPage {
    /**
     * One-page wizard describing a typed describable; finishing it runs
     * {@link #performFinish(ITypedDescribable)}.
     */
    public abstract static class DefaultTypeDescriptorWizard extends Wizard {
        private final ITypedDescribable typedDescribable;

        public DefaultTypeDescriptorWizard(ITypedDescribable typedDescribable) {
            this.typedDescribable = typedDescribable;
        }

        @Override
        public void addPages() {
            addPage(new WizardPage("DefaultTypeDescriptorPage") { //$NON-NLS-1$
                @Override
                public void createControl(Composite parent) {
                    // The page title comes from the type descriptor, while the body shows the
                    // describable's own label in a wrapping Label.
                    setTitle(typedDescribable.getTypeDescriptor().getLabel());
                    Label label = new Label(parent, SWT.WRAP);
                    label.setText(typedDescribable.getDescriptor().getLabel());
                    setControl(label);
                }
            });
        }

        @Override
        public boolean performFinish() {
            try {
                return performFinish(typedDescribable);
            } catch (Exception e) {
                DTRTUIUtil.handleError(getShell(), e);
                return false;
            }
        }

        protected abstract boolean performFinish(ITypedDescribable typedDescribable) throws Exception;
    }

    /** Node of one describable; its wizard is created once, when the describable is selected. */
    private static final class Node implements IWizardNode {
        private final IWizard wizard;

        Node(IWizard wizard) {
            this.wizard = wizard;
        }

        @Override
        public IWizard getWizard() {
            return wizard;
        }

        @Override
        public boolean isContentCreated() {
            // Content counts as created once the wizard has pages.
            return wizard.getPageCount() > 0;
        }

        @Override
        public Point getExtent() {
            return new Point(-1, -1);
        }

        @Override
        public void dispose() {
            // Disposing the node disposes the wizard it wraps.
            wizard.dispose();
        }
    }

    private final List<ITypedDescribable> typedDescribables;
    /**
     * Caches one node per describable, so returning to a selection reuses the same wizard and
     * whatever it holds; lookup uses the describables' equals and hashCode.
     */
    private final Map<ITypedDescribable, Node> nodes = new HashMap<>();
    private String noTypeDescribablesMessage;
    private TableViewer viewer;

    protected TypedDescribableSelectionWizardPage(String pageName,
        Collection<? extends ITypedDescribable> typedDescribables, String message) {
        super(pageName);
        // Copied, so later changes to the caller's collection do not alter the table.
        this.typedDescribables = new ArrayList<>(typedDescribables);
        setDescription(message);
    }

    public void setNoTypeDescribablesMessage(String message) {
        this.noTypeDescribablesMessage = message;
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        viewer = new TableViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        DTRTUIUtil.applyGrabAllGridData(viewer.getControl());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new DescribableLabelProvider());
        viewer.setInput(typedDescribables);
        viewer.addSelectionChangedListener(e -> handleSelection());
        viewer.addDoubleClickListener(e -> {
            // The same check that enables Next, so a double click never moves past an incomplete
            // selection.
            if (canFlipToNextPage()) {
                getContainer().showPage(getNextPage());
            }
        });
        // The warning appears only for an empty list, and only if the message was set before
        // createControl runs.
        if (typedDescribables.isEmpty() && noTypeDescribablesMessage != null) {
            setMessage(noTypeDescribablesMessage, IMessageProvider.WARNING);
        }
        setControl(composite);
    }

    /**
     * Makes the selected describable's node the selected node; a describable without a wizard
     * leaves no node selected, so the page is not complete.
     */
    protected void handleSelection() {
        Object selected = DTRTUIUtil.getFirstElement(viewer.getSelection());
        Node node = null;
        if (selected instanceof ITypedDescribable) {
            node = nodes.get(selected);
            // A null wizard is never cached, so createWizard is asked again each time that
            // describable is selected.
            if (node == null) {
                IWizard wizard = createWizard((ITypedDescribable) selected);
                if (wizard != null) {
                    node = new Node(wizard);
                    nodes.put((ITypedDescribable) selected, node);
                }
            }
        }
        // Null when nothing usable is selected, which leaves the page without a next page.
        setSelectedNode(node);
    }

    /** The wizard run for the describable, or null when it cannot be used. */
    protected abstract IWizard createWizard(ITypedDescribable typedDescribable);
}
