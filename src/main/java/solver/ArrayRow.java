// Stand-in for constraintlayout-core's ArrayRow, whose fields are package-private there.
package solver;

import java.util.ArrayList;

public class ArrayRow {
    public SolverVariable pivot;
    public float constantValue;
    public final ArrayRowVariables variables = new ArrayRowVariables();

    /**
     * The cache argument is not used by this constructor.
     */
    public ArrayRow(Cache cache) {
    }

    public boolean isEmpty() {
        return pivot == null && constantValue == 0 && variables.size() == 0;
    }

    /**
     * Returns the excluded-or-not-eligible-filtered variable of type 3 or 4 with the most negative
     * coefficient, or null if none is below 0. For eligible coefficients -2, -5 and 1, it returns
     * the -5 variable, and ties keep the earlier one. exclude must cover every variable's index.
     */
    public SolverVariable pickPivot(boolean[] exclude) {
        SolverVariable best = null;
        float bestValue = 0;
        for (int i = 0; i < variables.size(); i++) {
            SolverVariable v = variables.getVariable(i);
            float value = variables.getVariableValue(i);
            if (value < bestValue && !exclude[v.index] && (v.type == 3 || v.type == 4)) {
                best = v;
                bestValue = value;
            }
        }
        return best;
    }

    /**
     * Substitutes definition's expression for its pivot. The pivot's coefficient c is removed, and
     * every term of definition plus its constant are added scaled by c. For example, the row 2x +
     * y with definition x = 3 + z becomes y + 2z with constant 6.
     */
    public void updateFromRow(LinearSystem system, ArrayRow definition, boolean removeFromDefinition) {
        float value = variables.remove(definition.pivot);
        for (int i = 0; i < definition.variables.size(); i++) {
            variables.add(definition.variables.getVariable(i), definition.variables.getVariableValue(i) * value);
        }
        constantValue += definition.constantValue * value;
        if (removeFromDefinition) {
            // Detaches this row from the pivot's list of rows, since the pivot no longer appears
            // in it.
            definition.pivot.removeRow(this);
        }
    }

    public void substituteVariable(LinearSystem system, SolverVariable variable, boolean removeFromDefinition) {
        // Only a variable with a known constant is substituted; otherwise the row is left as it
        // is.
        if (!variable.hasConstant) {
            return;
        }
        // Folds the coefficient into the constant: coefficient 3 on a variable fixed at 4 adds 12.
        // An absent variable removes 0 and adds nothing.
        constantValue += variable.constant * variables.remove(variable);
        if (removeFromDefinition) {
            variable.removeRow(this);
        }
    }

    public final class ArrayRowVariables {
        final ArrayList<SolverVariable> vars = new ArrayList<>();
        final ArrayList<Float> values = new ArrayList<>();

        public int size() {
            return vars.size();
        }

        public SolverVariable getVariable(int i) {
            return vars.get(i);
        }

        public float getVariableValue(int i) {
            return values.get(i);
        }

        /**
         * A new variable is appended and this row registers with it. For an existing one, a sum
         * within 0.001 of zero, such as 0.5 plus -0.4995, drops the term rather than keep a
         * near-zero value.
         */
        public void add(SolverVariable v, float value) {
            int i = vars.indexOf(v);
            if (i < 0) {
                vars.add(v);
                values.add(value);
                v.addRow(ArrayRow.this);
            } else if (Math.abs(values.get(i) + value) < 0.001f) {
                remove(v);
            } else {
                values.set(i, values.get(i) + value);
            }
        }

        /**
         * Returns the removed coefficient, or 0 when absent, which callers use as a multiplier.
         */
        public float remove(SolverVariable v) {
            int i = vars.indexOf(v);
            if (i < 0) {
                return 0;
            }
            vars.remove(i);
            return values.remove(i);
        }
    }
}
