/*
 * An on-demand item the player can play that never continues to a next item and is neither radio
 * nor hidden.
 */
package app.model;

public class VodEntry implements PlayerHost {

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public boolean isOnDemand() {
        return true;
    }

    @Override
    public boolean playsNextOnEnd() {
        return false;
    }

    @Override
    public boolean isRadio() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }
}
