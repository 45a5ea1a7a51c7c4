package oracle.eclipse.tools.util.rest.api;

import java.util.List;

import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.common.NameValuePair;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.VariableDefinitionProvider;
import oracle.eclipse.tools.rest.api.VariableType;
import oracle.eclipse.tools.rest.runtime.address.AddressUtil;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.Type;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * The <code>{name}</code> variables in the value of a Path or query parameter, by index, with the type and attribute chosen for
 * each. The choice is kept per variable name in the owner's variable types; no entry means the default (string) type.
 */
public class VariableDefinition<T extends BaseObject> {
    private final VariableDefinitionProvider<T, ? extends VariableType> provider;

    public VariableDefinition(VariableDefinitionProvider<T, ? extends VariableType> provider) {
        this.provider = provider;
    }

    static String getValue(Object owner) {
        return owner instanceof Path ? ((Path) owner).getValue() : owner instanceof NameValuePair ? ((NameValuePair) owner).getValue() : null;
    }

    private List<String> getVariables() {
        return AddressUtil.getVariables(getValue(provider.getObject()));
    }

    public int size() {
        return getVariables().size();
    }

    public String getVariable(int index) {
        return getVariables().get(index);
    }

    private VariableType find(int index, boolean create) {
        String name = getVariable(index);
        for (VariableType variableType : provider.getVariableTypes()) {
            if (name.equals(variableType.getName())) {
                return variableType;
            }
        }
        if (!create) {
            return null;
        }
        VariableType variableType = (VariableType) EcoreUtil.create((EClass) provider.getObject().eClass().getEStructuralFeature("variableTypes").getEType()); //$NON-NLS-1$
        variableType.setName(name);
        add(provider, variableType);
        return variableType;
    }

    @SuppressWarnings("unchecked")
    static <VT extends VariableType> void add(VariableDefinitionProvider<?, VT> provider, VariableType variableType) {
        provider.getVariableTypes().add((VT) variableType);
    }

    /** @return the type of the variable, <code>null</code> for the default type. */
    public Type getType(int index) {
        VariableType variableType = find(index, false);
        return variableType == null ? null : variableType.getType();
    }

    /** Sets the type; an entry left with the default type and no attribute is removed, as if never set. */
    public void setType(int index, Type type) {
        VariableType variableType = find(index, true);
        variableType.setType(type);
        if (type == null && variableType.getAttribute() == null) {
            provider.getVariableTypes().remove(variableType);
        }
    }

    public Attribute getAttribute(int index) {
        VariableType variableType = find(index, false);
        return variableType == null ? null : variableType.getAttribute();
    }

    public void setAttribute(int index, Attribute attribute) {
        find(index, true).setAttribute(attribute);
    }

    /** @return the owner when it is a Path, otherwise <code>null</code>. */
    public Path getPath() {
        return provider.getObject() instanceof Path ? (Path) provider.getObject() : null;
    }
}
