/*
 * Describes one finder candidate by id, a size array held by reference, and two ZXing ResultPoints
 * at its left and right edges on a given row. Equality and hashing use only finderId, so two
 * candidates with the same id match even if their edges differ.
 */
package detector;

import com.google.zxing.ResultPoint;

public final class FinderInfo {
    public final int finderId;
    public final int[] sizes;
    public final ResultPoint[] modules;

    public FinderInfo(int finderId, int left, int right, int row, int[] sizes) {
        this.finderId = finderId;
        this.sizes = sizes;
        // For example, left 10, right 40 and row 7 give the points (10,7) and (40,7).
        this.modules = new ResultPoint[]{new ResultPoint(left, (float) row), new ResultPoint(right, (float) row)};
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof FinderInfo)) {
            return false;
        } else {
            FinderInfo info = (FinderInfo) other;
            return this.finderId == info.finderId;
        }
    }

    @Override
    public final int hashCode() {
        return this.finderId;
    }
}
