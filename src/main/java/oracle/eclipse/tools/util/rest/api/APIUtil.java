/*
 * Supplies helpers over the REST API model: localized names for request kinds, request labels,
 * slash trimming and variable-type clean-up. Clean-up compares a provider's variable types with
 * the {name} variables in its owner's value, removes stale entries and returns them so the undo
 * method can add them back; the Path variant records each removed entry as a name and type pair.
 */
package oracle.eclipse.tools.util.rest.api;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.rest.api.APIFactory;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.RequestInputType;
import oracle.eclipse.tools.rest.api.RequestOutputType;
import oracle.eclipse.tools.rest.api.VariableDefinitionProvider;
import oracle.eclipse.tools.rest.api.VariableType;
import oracle.eclipse.tools.rest.runtime.address.AddressUtil;
import oracle.eclipse.tools.rest.runtime.util.Pair;
import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.type.SimpleType;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.util.rest.client.Messages;
import oracle.eclipse.tools.util.type.domainhelper.JavaDomainHelper;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * Helpers of the REST API model.
 */
public final class APIUtil {
    private APIUtil() {
    }

    public static String getLocalizedName(RequestInputType type) {
        // A null type throws NullPointerException; any kind not named in the cases gets the none
        // text.
        switch (type) {
        case BODY:
            return Messages.inputBody;
        case REPRESENTATION:
            return Messages.inputRepresentation;
        default:
            return Messages.inputNone;
        }
    }

    public static String getLocalizedName(RequestOutputType type) {
        switch (type) {
        case REPRESENTATION:
            return Messages.outputRepresentation;
        case REDIRECTION:
            return Messages.outputRedirection;
        default:
            return Messages.outputNone;
        }
    }

    /** @return the request's name, or its method when it has none. */
    public static String getLabel(Request request) {
        String name = request.getName();
        // For example a request with no name and method GET gets GET; with neither a name nor a
        // method it gets an empty string.
        return name != null && !name.isEmpty() ? name : request.getMethod() != null ? request.getMethod().name() : ""; //$NON-NLS-1$
    }

    public static String trimSlashes(String s) {
        // Only leading and trailing runs go: //a//b/ becomes a//b.
        return s == null ? null : s.replaceAll("^/+|/+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Removes the variable types of names that are no longer variables of the owner's value, and those left at the default.
     * 
     * @return the removed variable types, for {@link #undoCleanUpVariableType}.
     */
    public static <T extends BaseObject, VT extends VariableType> List<Set<VT>> cleanUpVariableType(VariableDefinitionProvider<T, VT> provider) {
        List<String> variables = AddressUtil.getVariables(VariableDefinition.getValue(provider.getObject()));
        Set<VT> removed = new LinkedHashSet<>();
        for (VT variableType : provider.getVariableTypes()) {
            // && binds tighter than ||, so an entry goes when its name is no longer a variable, or
            // when both its type and attribute are null. For example, with value /items/{id}, an
            // entry named q goes, and so does an id entry with no type or attribute.
            if (!variables.contains(variableType.getName()) || variableType.getType() == null && variableType.getAttribute() == null) {
                removed.add(variableType);
            }
        }
        // Removal happens after the loop, since removing while iterating the live list would break
        // the iteration.
        provider.getVariableTypes().removeAll(removed);
        List<Set<VT>> result = new ArrayList<>();
        result.add(removed);
        return result;
    }

    public static <T extends BaseObject, VT extends VariableType> void undoCleanUpVariableType(VariableDefinitionProvider<T, VT> provider,
            List<Set<VT>> removed) {
        if (removed != null) {
            // Entries are appended at the end of the list rather than at their old positions.
            removed.forEach(provider.getVariableTypes()::addAll);
        }
    }

    /** @return the (name, type) of the variable types removed from the Path, as {@link #cleanUpVariableType} does. */
    public static List<Pair<String, Type>> cleanUpPathVariableType(Path path) {
        List<Pair<String, Type>> removed = new ArrayList<>();
        for (VariableType variableType : cleanUpVariableType(path).get(0)) {
            removed.add(new Pair<>(variableType.getName(), variableType.getType()));
        }
        return removed;
    }

    public static void undoCleanUpPathVariableType(Path path, List<Pair<String, Type>> removed) {
        if (removed != null) {
            for (Pair<String, Type> pair : removed) {
                // Each entry is rebuilt from its pair, so it holds only the name and type that
                // were recorded.
                VariableType variableType = APIFactory.eINSTANCE.createVariableType();
                variableType.setName(pair.getElement1());
                variableType.setType(pair.getElement2());
                path.getVariableTypes().add(variableType);
            }
        }
    }

    /** @return the types a variable may have: the simple types of the owner's domain, then the Java types. */
    public static List<? extends Type> getVariableTypes(BaseObject owner) {
        List<Type> types = new ArrayList<>();
        if (owner != null && owner.eResource() != null) {
            // Only domains at the top of the owner's resource are searched, and only their simple
            // types are kept.
            for (EObject o : owner.eResource().getContents()) {
                if (o instanceof Domain) {
                    ((Domain) o).getTypes().stream().filter(SimpleType.class::isInstance).forEach(types::add);
                }
            }
        }
        boolean inResourceSet = owner != null && owner.eResource() != null && owner.eResource().getResourceSet() != null;
        // Without a resource set, the Java domain is built on a fresh ResourceSetImpl, so a null
        // owner still gets the Java types.
        types.addAll(new JavaDomainHelper(inResourceSet ? owner.eResource().getResourceSet() : new ResourceSetImpl()).getDomain().getTypes());
        return types;
    }
}
