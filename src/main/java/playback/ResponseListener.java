/*
 * Implements the response callback with an empty body. Every response passed to it is ignored,
 * whatever player or kind it was built with.
 */
package playback;

import app.net.ResponseCallback;

import br.tv.ole.core.player.MediaPlayer;

import org.json.JSONObject;

public final class ResponseListener implements ResponseCallback {
    public final MediaPlayer player;
    public final int kind;

    public ResponseListener(MediaPlayer player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    @Override
    public final void onResponse(JSONObject response) {
    }
}
