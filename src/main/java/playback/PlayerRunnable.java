/*
 * Runs one of three player actions chosen by kind, using the player's callback fragment as it is
 * when run() executes. Kind 0 starts the current item: it checks the item against parental
 * control, and if allowed sends a stream request. The response comes back to the player through
 * ItemResponseListener kind 1. Kind 1 shows the recording-unavailable message, and any other kind
 * schedules the player's next poll.
 */
package playback;

import app.auth.ApiClient;
import app.model.Channel;
import app.model.PlayerHost;
import app.model.RecordingItem;
import app.player.PlayerFragment;

import br.com.globallive.oletv.R;
import br.tv.ole.core.player.MediaPlayer;

import config.StringTable;

public final class PlayerRunnable implements Runnable {
    public final MediaPlayer player;
    public final int kind;

    public PlayerRunnable(MediaPlayer player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    @Override
    public final void run() {
        final PlayerFragment fragment = player.playerCallback;
        switch (kind) {
            case 0: {
                final PlayerHost item = player.currentItem.get();
                // The item or the fragment may be gone by the time this runs; then nothing is
                // requested.
                if (item == null || fragment == null) {
                    return;
                }
                if (!fragment.host.parentalControl.isAllowed(item)) {
                    // A blocked item turns autoplay off, shows the block and sends no request.
                    player.setAutoPlayEnabled(false);
                    fragment.showParentalBlock();
                    return;
                }
                fragment.hideParentalBlock();
                // Set before the request is built and sent; nothing in this class clears it.
                player.requestInFlight = true;
                final ApiClient.Request request = fragment.host.session.new Request(StringTable.get(27));
                // Recordings are requested by recordingId and channels by their numeric id. An
                // item of neither type is sent with no identifier.
                if (item instanceof RecordingItem) {
                    request.putString("recordingId", ((RecordingItem) item).recordingId);
                } else if (item instanceof Channel) {
                    request.putInt(((Channel) item).id, "channelId");
                }
                request.send(new ItemResponseListener(player, item, 1));
                return;
            }
            case 1:
                if (fragment != null) {
                    fragment.showMessage(fragment.getString(R.string.recording_not_available));
                }
                return;
            default:
                player.schedulePoll();
        }
    }
}
