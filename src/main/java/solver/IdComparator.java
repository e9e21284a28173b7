/*
 * Sorts SolverVariable objects by ascending index, using index subtraction.
 */
package solver;

import java.util.Comparator;

public final class IdComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        return ((SolverVariable) o1).index - ((SolverVariable) o2).index;
    }
}
