/*
 * Routes a JSON response back into the MediaPlayer along with the item it was requested for. Kind
 * 0 goes to handleRecordResponse and kind 1 to handleStreamResponse; any other kind drops the
 * response. PlayerRunnable builds it with kind 1.
 */
package playback;

import app.model.PlayerHost;
import app.net.ResponseCallback;

import br.tv.ole.core.player.MediaPlayer;

import org.json.JSONObject;

public final class ItemResponseListener implements ResponseCallback {
    public final MediaPlayer player;
    public final PlayerHost item;
    public final int kind;

    public ItemResponseListener(MediaPlayer player, PlayerHost item, int kind) {
        this.player = player;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final void onResponse(JSONObject response) {
        switch (kind) {
            case 0:
                player.handleRecordResponse(item, response);
                return;
            case 1:
                player.handleStreamResponse(item, response);
                return;
            default:
        }
    }
}
