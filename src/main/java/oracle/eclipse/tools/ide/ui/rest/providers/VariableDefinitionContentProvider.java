/*
 * Turns a VariableDefinition input into table rows, one VariableTypeData per variable index, each
 * flagged when its name also occurs at another index. Rows read their name and type back from the
 * definition on each call, so those follow later changes. Rows are equal when they share the same
 * definition instance and index.
 */
package oracle.eclipse.tools.ide.ui.rest.providers;

import oracle.eclipse.tools.adf.dtrt.util.IDescribable;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.StringDescriptor;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.util.rest.api.VariableDefinition;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Rows of the variables of a VariableDefinition input: one VariableTypeData per variable index.
 */
public class VariableDefinitionContentProvider<T extends BaseObject> implements IStructuredContentProvider {
    /**
     * One variable of a definition with its (possibly default) type.
     */
    public static class VariableTypeData<T extends BaseObject> implements IDescribable {
        private final VariableDefinition<T> variableDefinition;
        private final int index;
        /**
         * Computed once by getElements and final, so a later rename in the definition does not
         * update the flag until the rows are rebuilt.
         */
        private final boolean duplicate;

        VariableTypeData(VariableDefinition<T> variableDefinition, int index, boolean duplicate) {
            this.variableDefinition = variableDefinition;
            this.index = index;
            this.duplicate = duplicate;
        }

        public VariableDefinition<T> getVariableDefinition() {
            return variableDefinition;
        }

        public int getIndex() {
            return index;
        }

        public String getVariable() {
            return variableDefinition.getVariable(index);
        }

        /** The explicit type, or null for the default type. */
        public Type getType() {
            return variableDefinition.getType(index);
        }

        public boolean isDefaultType() {
            return getType() == null;
        }

        /** Whether the variable name occurs more than once in the definition. */
        public boolean hasDuplicate() {
            return duplicate;
        }

        /**
         * For example, variable id with an explicit type named Integer is shown as "id : Integer".
         */
        @Override
        public IDescriptor getDescriptor() {
            // A default-typed variable shows its name only.
            return new StringDescriptor(isDefaultType() ? getVariable() : getVariable() + " : " + getType().getName()); //$NON-NLS-1$
        }

        @Override
        public boolean equals(Object obj) {
            // Comparing the definition by identity matches the identityHashCode used in hashCode,
            // which keeps equals and hashCode consistent.
            return obj instanceof VariableTypeData && ((VariableTypeData<?>) obj).variableDefinition == variableDefinition
                && ((VariableTypeData<?>) obj).index == index;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(variableDefinition) * 31 + index;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object[] getElements(Object input) {
        if (!(input instanceof VariableDefinition)) {
            // Any other input, including null, yields no rows.
            return new Object[0];
        }
        VariableDefinition<T> def = (VariableDefinition<T>) input;
        Object[] rows = new Object[def.size()];
        for (int i = 0; i < rows.length; i++) {
            boolean duplicate = false;
            // The row is compared with every other index, and the scan stops at the first match.
            // For example, variables a, b, a give rows flagged true, false, true.
            for (int j = 0; j < rows.length && !duplicate; j++) {
                // getVariable(i) must be non-null here, because equals is called on it.
                duplicate = j != i && def.getVariable(i).equals(def.getVariable(j));
            }
            rows[i] = new VariableTypeData<T>(def, i, duplicate);
        }
        return rows;
    }
}
