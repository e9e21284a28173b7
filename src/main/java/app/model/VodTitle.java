package app.model;

public class VodTitle implements PlayerHost {

    public long position;

    public boolean updatePosition(long position) {
        if (position <= 0 || position == this.position) {
            return false;
        }
        this.position = position;
        return true;
    }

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
