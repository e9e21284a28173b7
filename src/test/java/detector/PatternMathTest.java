/*
 * Checks PatternMath's finder-ratio test on two run sets and its choice of the closest pattern
 * among candidates.
 */
package detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.NotFoundException;
import org.junit.Test;

public class PatternMathTest {
    @Test
    public void checksFinderRatioAndFindsClosestPattern() throws Exception {
        assertTrue(PatternMath.isFinderRatio(new int[] {5, 5, 1, 1}));
        assertFalse(PatternMath.isFinderRatio(new int[] {3, 3, 3, 3}));
        int[][] patterns = {{3, 8, 2, 1}, {3, 5, 5, 1}};
        // {6, 10, 10, 2} is {3, 5, 5, 1} doubled, so index 1 is closest.
        assertEquals(1, PatternMath.indexOfClosestPattern(new int[] {6, 10, 10, 2}, patterns));
        // {1, 1, 1, 9} is close to neither pattern, so NotFoundException is thrown.
        assertThrows(NotFoundException.class, () -> PatternMath.indexOfClosestPattern(new int[] {1, 1, 1, 9}, patterns));
    }
}
