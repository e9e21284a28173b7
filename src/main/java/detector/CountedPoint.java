/*
 * FeaturePoint that also carries a FinderInfo and a mutable count starting at 0. Equality and
 * hashing still use only the coordinates.
 */
package detector;

public final class CountedPoint extends FeaturePoint {
    public final FinderInfo info;
    public int count;

    public CountedPoint(int posX, int posY, FinderInfo info) {
        super(posX, posY);
        this.info = info;
    }
}
