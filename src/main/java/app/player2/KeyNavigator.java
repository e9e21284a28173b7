/*
 * Maps remote-control media keys to player actions for a PlayerFragment. Previous and next clear
 * the fragment's channelSwitching flag, then ask the player for the neighbouring item. Forward and
 * rewind move the position by 20,000 ms only when the current item is on demand. Every handler
 * returns true, so the key counts as handled even when nothing happened, such as a seek on a live
 * item.
 */
package app.player2;

import android.content.Context;

import br.tv.ole.core.player.MediaPlayer;

import input.NavigationHandler;

public final class KeyNavigator extends NavigationHandler {
    public final PlayerFragment owner;


    public KeyNavigator(PlayerFragment playerFragment, Context context) {
        super(context);
        this.owner = playerFragment;
    }

    @Override
    public final boolean onPrevious() {
        PlayerFragment playerFragment = this.owner;
        playerFragment.channelSwitching = false;
        playerFragment.player.playPrevious();
        return true;
    }

    @Override
    public final boolean onForward() {
        MediaPlayer mediaPlayer = this.owner.player;
        // Jump 20 seconds ahead
        if (mediaPlayer.isCurrentItemOnDemand()) {
            // Positions are in milliseconds: 65,000 becomes 85,000 here and 45,000 on rewind.
            mediaPlayer.seekToPosition(mediaPlayer.exoPlayer.getCurrentPosition() + 20000);
        }
        return true;
    }

    @Override
    public final boolean onRewind() {
        MediaPlayer mediaPlayer = this.owner.player;
        // Jump 20 seconds back
        if (mediaPlayer.isCurrentItemOnDemand()) {
            mediaPlayer.seekToPosition(mediaPlayer.exoPlayer.getCurrentPosition() - 20000);
        }
        return true;
    }

    @Override
    public final boolean onNext() {
        PlayerFragment playerFragment = this.owner;
        playerFragment.channelSwitching = false;
        playerFragment.player.playNext();
        return true;
    }
}
