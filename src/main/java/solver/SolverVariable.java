/*
 * Solver variable holding an index, nine strength coefficients, an optional fixed value and the
 * list of rows it appears in. Rows register through addRow. setValue and updateRows push a change
 * to every registered row and then forget them. reset returns the object to its unassigned state
 * for reuse.
 */
package solver;

import java.util.Arrays;

public final class SolverVariable implements Comparable {
    public float constant;
    /**
     * Nine slots, matching the nine-entry loops in PriorityGoalRow.
     */
    public final float[] coefficients;
    public boolean hasConstant;
    public int heapIndex;
    /**
     * -1 until assigned; compareTo and IdComparator subtract indexes.
     */
    public int index;
    public boolean inBasis;
    /**
     * Only the first rowCount entries are live; the array starts at 16 and doubles.
     */
    public ArrayRow[] rows;
    public final float[] scratch;
    public int type;
    public int usageCount;

    public SolverVariable(int type) {
        this.index = -1;
        this.heapIndex = -1;
        this.usageCount = 0;
        this.hasConstant = false;
        this.scratch = new float[9];
        this.coefficients = new float[9];
        this.rows = new ArrayRow[16];
        this.mark = 0;
        this.type = type;
    }

    @Override
    public final int compareTo(Object other) {
        return this.index - ((SolverVariable) other).index;
    }

    public int mark = 0;

    public int rowCount = 0;

    public final void reset() {
        // reset sets type 5 rather than the constructor's type; only used row slots are nulled,
        // and scratch is not cleared.
        this.type = 5;
        this.usageCount = 0;
        this.index = -1;
        this.heapIndex = -1;
        this.constant = 0.0f;
        this.hasConstant = false;
        for (int i = 0; i < this.rowCount; i++) {
            this.rows[i] = null;
        }
        this.rowCount = 0;
        this.mark = 0;
        this.inBasis = false;
        Arrays.fill(this.coefficients, 0.0f);
    }

    /**
     * Ignores a row that is already present, so each row appears once.
     */
    public final void addRow(ArrayRow row) {
        for (int i = 0; i < this.rowCount; i++) {
            if (this.rows[i] == row) {
                return;
            }
        }
        if (this.rowCount >= this.rows.length) {
            this.rows = Arrays.copyOf(this.rows, this.rows.length * 2);
        }
        this.rows[this.rowCount] = row;
        this.rowCount++;
    }

    /**
     * Shifts later rows left; a row that is not present leaves the list unchanged.
     */
    public final void removeRow(ArrayRow row) {
        for (int i = 0; i < this.rowCount; i++) {
            if (this.rows[i] == row) {
                for (int j = 0; j < (this.rowCount - i) - 1; j++) {
                    this.rows[i + j] = this.rows[i + j + 1];
                }
                this.rowCount--;
                return;
            }
        }
    }

    /**
     * count is read before the loop and rowCount is reset after it, so each row registered at the
     * start is visited once and the list ends empty.
     */
    public final void setValue(LinearSystem system, float value) {
        this.constant = value;
        this.hasConstant = true;
        int count = this.rowCount;
        this.heapIndex = -1;
        for (int i = 0; i < count; i++) {
            this.rows[i].substituteVariable(system, this, false);
        }
        this.rowCount = 0;
    }

    /**
     * Same pattern as setValue: each registered row folds in definition, then the list is emptied.
     */
    public final void updateRows(LinearSystem system, ArrayRow definition) {
        int count = this.rowCount;
        for (int i = 0; i < count; i++) {
            this.rows[i].updateFromRow(system, definition, false);
        }
        this.rowCount = 0;
    }

    @Override
    public final String toString() {
        return "" + this.index;
    }
}
