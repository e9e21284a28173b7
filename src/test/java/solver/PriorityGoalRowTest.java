package solver;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PriorityGoalRowTest {
    @Test
    public void picksMostNegativeLeadingStrengthThatIsNotExcluded() {
        PriorityGoalRow goal = new PriorityGoalRow(new Cache());
        SolverVariable weak = variable(0, -1f), strong = variable(1, -3f), positive = variable(2, 2f);
        goal.addVariable(positive);
        goal.addVariable(strong);
        goal.addVariable(weak);
        // -3 is picked over -1, and the positive variable is never a pivot.
        assertSame(strong, goal.pickPivot(new boolean[3]));
        // The flags are indexed by variable index. With strong excluded, the next most negative,
        // weak, is picked.
        assertSame(weak, goal.pickPivot(new boolean[] {false, true, false}));
    }

    private static SolverVariable variable(int index, float strength) {
        SolverVariable v = new SolverVariable(4);
        v.index = index;
        v.coefficients[8] = strength;
        return v;
    }
}
