package app.model;

/** An on-demand title that keeps its playback position. */
public class VodTitle extends VodEntry {

    public long position;

    /**
     * Returns true only when the position is positive and different from the stored one. Zero or
     * negative values never overwrite a stored position.
     */
    public boolean updatePosition(long position) {
        if (position <= 0 || position == this.position) {
            return false;
        }
        this.position = position;
        return true;
    }
}
