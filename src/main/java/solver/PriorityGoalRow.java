/*
 * Goal row that keeps its variables in an array sorted by ascending index, each variable carrying
 * nine strength coefficients. updateFromRow folds a pivot row into the goal: it combines
 * coefficients, drops terms that round to zero and removes the pivot. pickPivot then chooses the
 * variable whose coefficients, compared from index 8 down, are most negative. addVariable and
 * removeVariable keep the sorted array in step with each variable's inBasis flag and row
 * membership. The shared cursor just points at the variable being read or printed.
 */
package solver;

import java.util.Arrays;

public final class PriorityGoalRow extends ArrayRow {
    /**
     * Only the first size slots are meaningful, in ascending index order; the array starts at 128
     * and doubles when full.
     */
    public SolverVariable[] heap = new SolverVariable[128];
    /**
     * Scratch array for sorting; the sorted result is copied back into heap.
     */
    public SolverVariable[] sortBuffer = new SolverVariable[128];
    public int size = 0;
    public final VariableCursor cursor = new VariableCursor();

    public PriorityGoalRow(Cache cache) {
        super(cache);
    }

    @Override
    public final boolean isEmpty() {
        return this.size == 0;
    }

    @Override
    public final SolverVariable pickPivot(boolean[] exclude) {
        // Ties keep the earlier, lower-index variable, because a candidate must be strictly
        // smaller to win.
        int bestIndex = -1;
        for (int index = 0; index < this.size; index++) {
            boolean isBetter;
            SolverVariable sv = this.heap[index];
            // exclude is indexed by variable index, so it must be longer than the largest index in
            // the row.
            if (!exclude[sv.index]) {
                this.cursor.variable = sv;
                if (bestIndex != -1) {
                    // the first differing strength, from the highest down, decides
                    SolverVariable current = this.heap[bestIndex];
                    isBetter = false;
                    // Example: current has [8]=0 and [7]=-1, candidate has [8]=0 and [7]=-2; index
                    // 7 differs and -2 < -1, so the candidate wins.
                    for (int i = 8; i >= 0; i--) {
                        float bestValue = current.coefficients[i];
                        float candidateValue = this.cursor.variable.coefficients[i];
                        if (candidateValue != bestValue) {
                            isBetter = candidateValue < bestValue;
                            break;
                        }
                    }
                    if (isBetter) {
                        bestIndex = index;
                    }
                } else {
                    // a first candidate needs a negative leading strength
                    isBetter = false;
                    // A variable whose coefficients are all zero, or whose top nonzero coefficient
                    // is positive, cannot become the first pick.
                    for (int i = 8; i >= 0; i--) {
                        float candidateValue = this.cursor.variable.coefficients[i];
                        if (candidateValue > 0.0f || candidateValue < 0.0f) {
                            isBetter = candidateValue < 0.0f;
                            break;
                        }
                    }
                    if (isBetter) {
                        bestIndex = index;
                    }
                }
            }
        }
        if (bestIndex == -1) {
            return null;
        }
        return this.heap[bestIndex];
    }

    @Override
    public final void updateFromRow(LinearSystem system, ArrayRow row, boolean removeFromDefinition) {
        SolverVariable newPivot = row.pivot;
        // A row without a pivot leaves the goal unchanged.
        if (newPivot == null) {
            return;
        }
        ArrayRowVariables variables = row.variables;
        int currentSize = variables.size();
        for (int i = 0; i < currentSize; i++) {
            boolean doVariableAddition = true;
            SolverVariable v = variables.getVariable(i);
            float value = variables.getVariableValue(i);
            this.cursor.variable = v;
            // A variable already in the goal adds the pivot's coefficients times the row value.
            // Any result under 1e-4 in magnitude becomes 0, and a variable left with nine zeros is
            // removed. Example: coefficient 0.5, pivot 1, value -0.5 gives 0.
            if (v.inBasis) {
                boolean isEmpty = true;
                int j = 0;
                while (j < 9) {
                    this.cursor.variable.coefficients[j] = this.cursor.variable.coefficients[j] + (newPivot.coefficients[j] * value);
                    if (Math.abs(this.cursor.variable.coefficients[j]) < 1.0E-4f) {
                        this.cursor.variable.coefficients[j] = 0.0f;
                    } else {
                        isEmpty = false;
                    }
                    j++;
                }
                if (isEmpty) {
                    removeVariable(this.cursor.variable);
                }
                doVariableAddition = false;
            } else {
                // A new variable has its coefficients overwritten, not added to, with pivot times
                // value, and is then added to the goal.
                int j = 0;
                while (j < 9) {
                    float pivotValue = newPivot.coefficients[j];
                    if (pivotValue == 0.0f) {
                        this.cursor.variable.coefficients[j] = 0.0f;
                    } else {
                        float scaledValue = pivotValue * value;
                        if (Math.abs(scaledValue) < 1.0E-4f) {
                            scaledValue = 0.0f;
                        }
                        this.cursor.variable.coefficients[j] = scaledValue;
                    }
                    j++;
                }
            }
            if (doVariableAddition) {
                addVariable(v);
            }
            // Runs once for every variable of the row, each adding row.constantValue times that
            // variable's value.
            this.constantValue += row.constantValue * value;
        }
        // The pivot is dropped last; if it is not in the goal this does nothing.
        removeVariable(newPivot);
    }

    public final void addVariable(SolverVariable v) {
        int currentSize = this.size + 1;
        // Both arrays grow before the append would overflow.
        if (currentSize > this.heap.length) {
            this.heap = Arrays.copyOf(this.heap, this.heap.length * 2);
            this.sortBuffer = Arrays.copyOf(this.heap, this.heap.length * 2);
        }
        int slot = this.size;
        this.heap[slot] = v;
        this.size = slot + 1;
        // Sorts only when the new index is below the previous last one. Example: 2,5 plus 3 gives
        // 2,3,5, while 2,5 plus 7 needs no sort. There is no duplicate check; updateFromRow adds
        // only variables whose inBasis is false.
        if (this.size > 1 && this.heap[currentSize - 2].index > v.index) {
            for (int i = 0; i < this.size; i++) {
                this.sortBuffer[i] = this.heap[i];
            }
            Arrays.sort(this.sortBuffer, 0, this.size, new IdComparator());
            for (int i = 0; i < this.size; i++) {
                this.heap[i] = this.sortBuffer[i];
            }
        }
        // Marks the variable and registers this row with it, so the variable's updateRows and
        // setValue reach this goal.
        v.inBasis = true;
        v.addRow(this);
    }

    public final void removeVariable(SolverVariable v) {
        // Shifts the tail left to keep ascending order; an absent variable leaves everything
        // unchanged.
        for (int index = 0; index < this.size; index++) {
            if (this.heap[index] == v) {
                for (int i = 0; i < (this.size - index) - 1; i++) {
                    this.heap[index + i] = this.heap[index + i + 1];
                }
                this.size--;
                v.inBasis = false;
                return;
            }
        }
    }

    @Override
    public final String toString() {
        // Prints the constant, then each variable's nine coefficients and index through the
        // cursor.
        String result = " goal -> (" + this.constantValue + ") : ";
        for (int i = 0; i < this.size; i++) {
            this.cursor.variable = this.heap[i];
            result = result + this.cursor + " ";
        }
        return result;
    }

    /**
     * Points at one variable; toString prints its nine coefficients and then its index, or empty
     * brackets and null.
     */
    public final class VariableCursor {
        public SolverVariable variable;

        @Override
        public final String toString() {
            String result = "[ ";
            if (this.variable != null) {
                for (int i = 0; i < 9; i++) {
                    result = result + this.variable.coefficients[i] + " ";
                }
            }
            return result + "] " + this.variable;
        }
    }
}
