/*
 * Turns seek-bar drags into player seeks for a PlayerFragment. Changes made by the user restart
 * the fragment's hide-buttons timer, and the latest progress is kept for the release.
 * pendingRestore is set while a drag is in progress and cleared when the finger lifts, whether or
 * not the seek was accepted.
 */
package app.player2;

import android.widget.SeekBar;

import br.tv.ole.core.player.MediaPlayer;

import java.util.Date;

import app.model.PlayerHost;

import app.tasks.SwitchTask;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayerFragment owner;
    public int progress;

    public SeekBarListener(PlayerFragment playerFragment) {
        this.owner = playerFragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            this.owner.resetHideButtonsTimer();
        }
        this.progress = progress;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.owner.pendingRestore = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        PlayerFragment playerFragment = this.owner;
        MediaPlayer mediaPlayer = playerFragment.player;
        // Progress is read as a percentage of the duration. For example, progress 25 on a
        // 3,600,000 ms item gives fraction 0.25 and a seek to 900,000 ms.
        float fraction = ((float) this.progress) / 100.0f;
        long time = new Date().getTime();
        // Seeks closer than 500 ms to the previous one are ignored
        if (mediaPlayer.pendingSeekMs == 0 || time - mediaPlayer.pendingSeekMs > 500) {
            // pendingSeekMs is 0 before any seek and otherwise holds the wall-clock time of the
            // last accepted seek.
            mediaPlayer.pendingSeekMs = time;
            mediaPlayer.seekToPosition((long) (fraction * ((float) mediaPlayer.exoPlayer.getDuration())));
            PlayerHost playerHost = mediaPlayer.currentItem.get();
            // After the seek, the player's handler runs a SwitchTask with code 5 for the current
            // item.
            mediaPlayer.handler.post(new SwitchTask(mediaPlayer, 5, playerHost));
        }
        playerFragment.pendingRestore = false;
    }
}
