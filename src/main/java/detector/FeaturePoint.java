/*
 * Immutable integer position whose equality and hash depend only on x and y. Because the methods
 * are final, subclasses keep that behaviour when used as hash keys.
 */
package detector;

public class FeaturePoint {
    public final int posX;
    public final int posY;

    public FeaturePoint(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof FeaturePoint)) {
            return false;
        } else {
            FeaturePoint point = (FeaturePoint) other;
            return this.posX == point.posX && this.posY == point.posY;
        }
    }

    @Override
    public final int hashCode() {
        // XOR gives the same hash for swapped coordinates, for example (3,5) and (5,3) both hash
        // to 6. Equal points still always hash alike.
        return this.posX ^ this.posY;
    }

    @Override
    public final String toString() {
        // Formats as x(y), for example 3(5).
        return this.posX + "(" + this.posY + ')';
    }
}
