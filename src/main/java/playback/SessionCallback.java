/*
 * Maps media-button intents from an ExoPlayer media session onto MediaPlayer actions. Returning
 * true tells the connector the button was handled, and false leaves it unhandled. Play, Pause and
 * Play/Pause all call togglePlayPause, so the three keys aren't told apart. The kind and context
 * fields are stored but not read here.
 */
package playback;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import br.tv.ole.core.player.MediaPlayer;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;

public final class SessionCallback implements MediaSessionConnector.MediaButtonEventHandler {
    public final MediaPlayer player;
    public final int kind;
    public final Context context;

    public SessionCallback(MediaPlayer player, int kind, Context context) {
        this.player = player;
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final boolean onMediaButtonEvent(Player session, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Acting only on ACTION_DOWN makes each press trigger one action, not two. The key-up, and
        // an intent without a key event, return false.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.togglePlayPause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                player.playNext();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                player.playPrevious();
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                player.seekForwardOneMinute();
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                player.seekBackOneMinute();
                return true;
            default:
                return false;
        }
    }
}
