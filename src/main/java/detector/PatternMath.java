/*
 * Abstract ZXing one-dimensional reader base with per-instance scratch arrays and static helpers
 * for bar patterns. Two helpers nudge a count array by adjusting the entry where a float array is
 * smallest or largest. Another tests four counts against fixed ratio limits, and the last finds
 * the first reference pattern within variance limits.
 */
package detector;

import com.google.zxing.oned.OneDReader;

import com.google.zxing.NotFoundException;

public abstract class PatternMath extends OneDReader {
    /**
     * Scratch arrays are allocated once per reader. leftCounts and rightCounts are each half of
     * history, so they hold 4 entries.
     */
    public final int[] stateCounts;
    public final int[] history;

    public PatternMath() {
        stateCounts = new int[4];
        history = new int[8];
        weights = new float[4];
        distances = new float[4];
        leftCounts = new int[history.length / 2];
        rightCounts = new int[history.length / 2];
    }

    public final float[] weights;
    public final float[] distances;
    public final int[] leftCounts;
    public final int[] rightCounts;

    /**
     * Only the first map.length entries of src are scanned, so src must be at least that long, and
     * ties keep the lowest index. For example, src {0.3, 0.1, 0.1} with map {2, 3, 4} picks index
     * 1, leaving map {2, 2, 4}.
     */
    public static void decrementMinIndex(final float[] src, final int[] map) {
        int i, minIndex;
        float value, min;
        for (i = 1, minIndex = 0, min = src[0]; i < map.length; i++) {
            value = src[i];
            if (value < min) {
                min = value;
                minIndex = i;
            }
        }
        map[minIndex]--;
    }

    /**
     * Mirrors decrementMinIndex, with ties again kept at the lowest index. For example, src {0.2,
     * 0.5, 0.5} with map {1, 1, 1} picks index 1, leaving map {1, 2, 1}.
     */
    public static void incrementMaxIndex(final float[] src, final int[] map) {
        int i, maxIndex;
        float value, max;
        for (i = 1, maxIndex = 0, max = src[0]; i < map.length; i++) {
            value = src[i];
            if (value > max) {
                max = value;
                maxIndex = i;
            }
        }
        map[maxIndex]++;
    }


    /**
     * Needs at least four counts. The ratio uses only the first four, but the spread check walks
     * the whole array. For example, {8, 9, 2, 2} gives 17/21 ≈ 0.81, inside the range, and max 9 <
     * min 2 × 10, so it returns true. With all counts zero the ratio is NaN, which passes both
     * comparisons, leaving the answer to the second check.
     */
    public static boolean isFinderRatio(final int[] pixels) {
        final int sum2 = pixels[0] + pixels[1];
        final int sum4 = sum2 + pixels[2] + pixels[3];
        // Share of the first two counts in the whole pattern
        float ratio = (sum2 / (float) sum4);
        if ((ratio < 0.7916667f) || (ratio > 0.89285713f)) return false;
        // Check ratio variation: the largest count must stay below ten times the smallest
        int minCount = Integer.MAX_VALUE;
        int maxCount = Integer.MIN_VALUE;
        for (final int count : pixels) {
            if (count > maxCount) maxCount = count;
            if (count < minCount) minCount = count;
        }
        // A zero count makes minCount * 10 zero, so the check fails.
        if (maxCount < minCount * 10) return true;

        return false;
    }

    /**
     * Returns the first index whose pattern is close enough, not the closest one. A match needs a
     * total variance below 0.2, with 0.45 as the per-bar limit. ZXing's shared NotFoundException
     * is thrown when none qualifies, including for an empty patterns array.
     */
    public static int indexOfClosestPattern(final int[] pattern, final int[][] patterns) throws NotFoundException {
        for (int k = 0; k < patterns.length; k++) {
            if (OneDReader.patternMatchVariance(pattern, patterns[k], 0.45f) < 0.2f) return k;
        }
        throw NotFoundException.getNotFoundInstance();
    }

}
