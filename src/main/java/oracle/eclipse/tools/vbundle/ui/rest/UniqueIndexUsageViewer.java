package oracle.eclipse.tools.vbundle.ui.rest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.util.FormTextHTMLGenerator;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;
import oracle.eclipse.tools.ide.rest.object.type.IUniqueIndexObject;
import oracle.eclipse.tools.ide.ui.rest.util.BaseObjectViewer;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.vbundle.rest.object.type.ComplexTypeObject;
import oracle.eclipse.tools.vbundle.rest.object.type.DomainObject;
import oracle.eclipse.tools.vbundle.rest.object.type.UniqueIndexObject;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * An input viewer for showing the unique indexes as needed by an attribute input object.
 * The viewer input is expected to be an {@link Attribute}.
 *
 */
class UniqueIndexUsageViewer extends BaseObjectViewer<BaseObject> {
    private IUniqueIndexUsageSelectionListener listener;
    private FormText     formText;
    
    /**
     * Construct a unique index usage viewer with a select listener.
     * @param context - the REST service context
     * @param listener - unique index select listener, never null
     */
    public UniqueIndexUsageViewer(IRESTServiceContext context, IUniqueIndexUsageSelectionListener listener) {
        super(context);
        // The listener is required at construction; it becomes null only after dispose.
        this.listener = Objects.requireNonNull(listener);
    }
    
    /*
     * (non-Javadoc)
     * @see oracle.eclipse.tools.ide.ui.rest.util.BaseObjectViewer#dispose()
     */
    @Override
    protected void dispose() {
        // Fields are cleared before the superclass dispose so that later callbacks see null and do
        // nothing.
        listener = null;
        formText = null;
        super.dispose();
    }
    
    /*
     * (non-Javadoc)
     * @see oracle.eclipse.tools.ide.ui.rest.util.BaseObjectViewer#doCreateControl(org.eclipse.ui.forms.IManagedForm, org.eclipse.ui.forms.widgets.FormToolkit, org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control doCreateControl(IManagedForm form,
                                      FormToolkit toolkit,
                                      Composite parent) {
        formText = DTRTUIUtil.createFormText(toolkit, parent, 8);
        // The column count and grab data are only set when the parent already uses a GridLayout,
        // since other layouts ignore GridData.
        if (parent.getLayout() instanceof GridLayout) {
            ((GridLayout) parent.getLayout()).numColumns = 1;
            GridData gridData = DTRTUIUtil.applyGrabAllGridData(formText);
            // The small height hint keeps the form text from asking for its full preferred height,
            // so the grid can size it.
            gridData.heightHint = 5; 
        }
        formText.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e)
            {
                UniqueIndexUsageViewer.this.handleHyperlinkActivated(e);
            }
        });
        return formText;
    }
    
    protected void handleHyperlinkActivated(HyperlinkEvent event) {
        // Both checks matter because dispose clears the listener while the form text may still
        // deliver a late hyperlink event.
        if ((listener != null) && (event != null)) {
            Object href = FormTextHTMLGenerator.decodeHRef(formText, event.getHref());
            // Only links that decode to a concrete UniqueIndexObject reach the listener, since the
            // listener accepts that type and not the wider interface.
            if (href instanceof UniqueIndexObject) {
                UniqueIndexObject uniqueIndexObject = (UniqueIndexObject) href;
                listener.select(uniqueIndexObject);
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * @see oracle.eclipse.tools.ide.ui.rest.util.BaseObjectViewer#doRefresh()
     */
    @Override
    protected void doRefresh() {
        List<IUniqueIndexObject> uniqueIndexObjects = collectUniqueIndexObjects();
        FormTextHTMLGenerator g;
        if ((uniqueIndexObjects != null) && !uniqueIndexObjects.isEmpty()) {
            FormTextHTMLGenerator.HTMLUnorderedList usageList = new FormTextHTMLGenerator.HTMLUnorderedList(formText);
            g = usageList;
            // One index uses the singular message; with three indexes the plural message is bound
            // with 3.
            String message = uniqueIndexObjects.size() == 1 ? Messages.uniqueIndexForInput : NLS.bind(Messages.uniqueIndexesForInput, uniqueIndexObjects.size());
            addList(usageList, message, uniqueIndexObjects);
        }
        else {
            FormTextHTMLGenerator.HTMLText txt = new FormTextHTMLGenerator.HTMLText(formText);
            g = txt;
            txt.addText(Messages.noUniqueIndexes);
        }
        // Both branches assign the generator so a single flush renders whichever content was
        // built.
        g.flush();
    }
    
    /**
     * Find the referencing unique indexes items for an attribute and a container object that could contains
     * unique indexes referencing the attribute.
     * 
     * @param attribute - the attribute used by the unique indexes
     * @param containerObject - the container object holding the unique indexes
     * @return list of referencing unique index items, if no attributes in unique indexes, an empty list is returned
     */
    public static List<IUniqueIndexObject> findReferencingUniqueIndexes(Attribute attribute, DomainObject containerObject) {
        // A null attribute or container gives an empty list rather than an exception.
        if ((containerObject != null) && (attribute != null)){
            List<IUniqueIndexObject> uniqueIndexes = new ArrayList<IUniqueIndexObject>();
            for (IRESTObjectChild ch : containerObject.getChildren()) {
                if (ch instanceof ComplexTypeObject) {
                    ComplexTypeObject type = (ComplexTypeObject) ch;
                    // The label lets the inner loop move on to the next index after the first
                    // matching attribute, so an index that lists the same attribute twice is still
                    // added only once.
                    uniqueIndexes: for (IUniqueIndexObject uniqueIndex : type.getUniqueIndexes()) {
                        for (Attribute indexAttribute : uniqueIndex.getDecoratedObject().getAttributes()) {
                            // Attributes are compared by identity, not equals, so only the very
                            // attribute instance used as viewer input is matched.
                            if (attribute == indexAttribute) {
                                // found a match
                                uniqueIndexes.add(uniqueIndex);
                                continue uniqueIndexes;
                            }
                        }
                    }
                }
            }
            // A non-empty result is wrapped as unmodifiable; an empty one falls through to the
            // shared empty list, so callers must never try to add to the result.
            if (!uniqueIndexes.isEmpty()) {
                return Collections.<IUniqueIndexObject>unmodifiableList(uniqueIndexes);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Collect the unique index objects using the viewer input as an attribute.
     * @return list of unique index objects using the viewer input as an attribute or an empty list
     */
    private List<IUniqueIndexObject> collectUniqueIndexObjects() {
        IRESTObject domain = getContext().getDomain();
        if (domain instanceof DomainObject) {
            DomainObject domainObject = (DomainObject) domain;
            // The input must be an Attribute and the domain must wrap a decorated object; anything
            // else shows the no-indexes text.
            if ((domainObject.getDecoratedObject() != null) && (getInput() instanceof Attribute)) {
                return findReferencingUniqueIndexes((Attribute) getInput(), domainObject);
            }
        }
        return Collections.emptyList();
    }

    private void addList(FormTextHTMLGenerator.HTMLUnorderedList list,
                         String collectionMessage,
                         Collection<? extends IUniqueIndexObject> uniqueIndexesObjects) {
        // An empty collection adds nothing, not even the heading text.
        if (!uniqueIndexesObjects.isEmpty()) {
            list.addText(NLS.bind(collectionMessage, uniqueIndexesObjects.size()));
            for (IUniqueIndexObject uniqueIndexObject : uniqueIndexesObjects) {
                Image image = DTRTUIUtil.getImage(uniqueIndexObject);
                list.addLI(image , uniqueIndexObject, toString(uniqueIndexObject));
            }
        }
    }

    /**
     * Get a label for a unique index object.
     * @param uniqueIndexObject - unique index object
     * @return label, never null
     */
    private String toString(IUniqueIndexObject uniqueIndexObject) {
        return DTRTUtil.getLabel(uniqueIndexObject);
    }
    
    /**
     * Unique index select listener used in conjunction with the unique index usage viewer.
     */
    public interface IUniqueIndexUsageSelectionListener {

        /**
         * Called when a unique index item is selected by the viewer.
         * @param uniqueIndexObject - unique index item
         */
        public void select(UniqueIndexObject uniqueIndexObject);
    }
}
