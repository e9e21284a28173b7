/*
 * A recorded program that plays on demand and moves on to the next item when it ends. Radio and
 * hidden status come from its channel, which must therefore be set. position holds a playback
 * position.
 */
package app.model;

public class RecordingItem extends Program implements PlayerHost {

    public String recordingId;
    public String iconUrl;
    public long position;

    public RecordingItem(Channel channel, String recordingId, long start, long end, String title, String titleComplement, String rating, String iconUrl) {
        super(channel, start, end, title, titleComplement, rating);
        this.recordingId = recordingId;
        this.iconUrl = iconUrl;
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
        return true;
    }

    @Override
    public boolean isRadio() {
        return channel.isRadio();
    }

    @Override
    public boolean isHidden() {
        return channel.isHidden();
    }
}
