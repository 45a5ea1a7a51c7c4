/*
 * Shows in a form text each request of the context's REST tree whose input or output has a
 * representation that uses the viewer's input. doRefresh collects the usages by walking the tree
 * from the root. It reads each request's input and output, unwrapping a redirection output to its
 * inner output, and keeps every representation that uses the input. It then renders either a
 * no-representations message or a list with one link per usage. Each link carries its Usage
 * object, which the hyperlink handler decodes and passes to the selection listener. dispose clears
 * the listener and the form text.
 */
package oracle.eclipse.tools.vbundle.ui.rest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.util.FormTextHTMLGenerator;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.StructuredTypeChildIterator;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;
import oracle.eclipse.tools.ide.rest.util.DescribableRepresentation;
import oracle.eclipse.tools.ide.ui.rest.util.BaseObjectViewer;
import oracle.eclipse.tools.rest.api.RedirectionOutput;
import oracle.eclipse.tools.rest.api.Representation;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.RequestRepresentation;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.type.TypePackage;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RequestObject;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Lists the requests whose input or output represents the input, a type or an attribute, with links that
 * select the request. The input is expected to be a {@link Type} or an {@link Attribute}.
 */
class RepresentationUsageViewer extends BaseObjectViewer<BaseObject> {
    /**
     * Set to null in dispose, which is why the hyperlink handler checks it before use.
     */
    private IRepresentationUsageSelectionListener listener;
    private FormText formText;

    /**
     * @param listener told about the selected request, never null
     */
    public RepresentationUsageViewer(IRESTServiceContext context, IRepresentationUsageSelectionListener listener) {
        super(context);
        this.listener = Objects.requireNonNull(listener);
    }

    @Override
    protected void dispose() {
        listener = null;
        formText = null;
        super.dispose();
    }

    @Override
    protected Control doCreateControl(IManagedForm form, FormToolkit toolkit, Composite parent) {
        // doRefresh writes into this field, so the control has to be created before a refresh.
        formText = DTRTUIUtil.createFormText(toolkit, parent, 8);
        // Only a grid-layout parent is switched to one column. The text gets grab-all grid data,
        // with a preferred height of 5.
        if (parent.getLayout() instanceof GridLayout) {
            ((GridLayout) parent.getLayout()).numColumns = 1;
            DTRTUIUtil.applyGrabAllGridData(formText).heightHint = 5;
        }
        formText.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                // Decodes the href back to the object that addLI stored, which is a Usage. Any
                // other decoded value is ignored.
                Object href = FormTextHTMLGenerator.decodeHRef(formText, e.getHref());
                if (listener != null && href instanceof Usage) {
                    listener.select(((Usage) href).requestObject, ((Usage) href).representation);
                }
            }
        });
        return formText;
    }

    @Override
    protected void doRefresh() {
        List<Usage> usages = collectUsages();
        FormTextHTMLGenerator generator;
        if (usages.isEmpty()) {
            FormTextHTMLGenerator.HTMLText text = new FormTextHTMLGenerator.HTMLText(formText);
            text.addText(Messages.noRepresentations);
            generator = text;
        } else {
            FormTextHTMLGenerator.HTMLUnorderedList list = new FormTextHTMLGenerator.HTMLUnorderedList(formText);
            // One usage gets the singular heading; more usages get the heading with the count
            // bound in.
            list.addText(usages.size() == 1 ? Messages.representationForInput : NLS.bind(Messages.representationsForInput, usages.size()));
            for (Usage usage : usages) {
                // The Usage is the link's target object. The link text is the request label, a
                // dash, and the representation's text.
                list.addLI(DTRTUIUtil.getImage(usage.requestObject), usage,
                    DTRTUtil.getLabel(usage.requestObject) + " - " + DescribableRepresentation.toString(usage.representation)); //$NON-NLS-1$
            }
            generator = list;
        }
        generator.flush();
    }

    /**
     * A request and the representation in it that uses the input.
     */
    private static final class Usage {
        final RequestObject requestObject;
        final Representation representation;

        Usage(RequestObject requestObject, Representation representation) {
            this.requestObject = requestObject;
            this.representation = representation;
        }
    }

    private List<Usage> collectUsages() {
        List<Usage> usages = new ArrayList<>();
        IRESTObject root = getContext().getRoot();
        // With no root or no input, the list stays empty and the no-representations text is shown.
        if (root == null || getInput() == null) {
            return usages;
        }
        StructuredTypeChildIterator<IRESTObjectChild> iterator = new StructuredTypeChildIterator<>(root);
        while (iterator.hasNext()) {
            IRESTObjectChild child = iterator.next();
            if (child instanceof RequestObject) {
                Request request = ((RequestObject) child).getDecoratedObject();
                addUsages(usages, (RequestObject) child, request.getInput());
                // For a redirection output, the representations sit in its inner output, so that
                // output is checked instead.
                addUsages(usages, (RequestObject) child, request.getOutput() instanceof RedirectionOutput ?
                    ((RedirectionOutput) request.getOutput()).getOutput() : request.getOutput());
                // Pruned after its input and output are read, so the walk does not go on below a
                // request.
                iterator.prune();
            }
        }
        return usages;
    }

    private void addUsages(List<Usage> usages, RequestObject requestObject, Object requestRepresentation) {
        // An input or output that is not a request representation, null included, adds nothing. A
        // request can add several usages, one for each matching representation.
        if (requestRepresentation instanceof RequestRepresentation) {
            for (Representation representation : ((RequestRepresentation) requestRepresentation).getRepresentations()) {
                if (uses(representation)) {
                    usages.add(new Usage(requestObject, representation));
                }
            }
        }
    }

    /**
     * A representation uses a type that it represents, and an attribute of its type that it lists or, when it
     * lists none, that is not excluded from representations.
     */
    private boolean uses(Representation representation) {
        // Example: take attribute a of type T. A representation of T that lists a uses it, and one
        // that lists only other attributes does not. One that lists no attributes uses a unless
        // a's exclude-from-representations value is TRUE. A representation of any other type never
        // uses a.
        if (getInput() instanceof Attribute) {
            Attribute attribute = (Attribute) getInput();
            return representation.getType() == attribute.eContainer() && (representation.getTypeAttributes().contains(attribute) ||
                representation.getTypeAttributes().isEmpty() &&
                !Boolean.TRUE.equals(attribute.eGet(TypePackage.Literals.ATTRIBUTE__EXCLUDE_FROM_REPRESENTATIONS)));
        }
        // A type input must be the represented type itself, compared by identity.
        return representation.getType() == getInput();
    }

    /**
     * Told when a request using the input is selected.
     */
    public interface IRepresentationUsageSelectionListener {
        void select(RequestObject requestObject, Representation representation);
    }
}
