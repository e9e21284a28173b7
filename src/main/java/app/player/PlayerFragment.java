package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import androidx.fragment.app.n_2;

import br.tv.ole.core.player.MediaPlayer;

import n1.SynopsisItem;

import app.content.SettingsStore;

import q1.Reminder;

import r1.PlayerHost;
import r1.TrackSwitcher;

import app.auth.Authenticator;

public abstract class PlayerFragment extends n_2 {

    public static final int DEFAULT_INDEX = 0;
    public MediaPlayer player;
    public PlayerHostActivity host;
    public SettingsStore settings;
    public final Handler handler = new Handler();

    public abstract void hideDetails();

    public abstract void hideLoading();

    public abstract void onClockTick();

    public abstract void onPlaybackError();

    public abstract void onReady();

    public abstract void setBuffering(boolean buffering);

    public abstract void setFavorite(Boolean favorite);

    public abstract void setPlayerState(Reminder reminder);

    public abstract void setPlaying(Boolean playing);

    public abstract void setScreenMode(Authenticator.UiMode uiMode);

    public abstract void setVolume(int volume);

    public abstract void showChannels(PlayerHost first, PlayerHost second);

    public abstract void showDetails();

    public abstract void showLoading();

    public abstract void showMessage(String message);

    public abstract void showNextProgram(SynopsisItem synopsisItem);

    public abstract void showPlayer();

    public abstract void showProgram(SynopsisItem synopsisItem);

    public abstract void showRating(float value, String first, String second);

    @Override
    public final void C(Context context) {
        super.C(context);
        // The host is only set when the fragment is attached to a PlayerHostActivity; settings
        // stay null otherwise.
        PlayerHostActivity playerHostActivity = (PlayerHostActivity) q();
        this.host = playerHostActivity;
        if (playerHostActivity != null) {
            this.settings = playerHostActivity.settingsStore;
            playerHostActivity.playerFragment = this;
        }
    }

    @Override
    public void F() {
        // Detaching clears the host's back-reference so the activity no longer reaches a detached
        // fragment.
        this.F = true;
        PlayerHostActivity playerHostActivity = this.host;
        if (playerHostActivity != null) {
            playerHostActivity.playerFragment = null;
            this.host = null;
        }
    }

    @Override
    public final void G() {
        this.F = true;
    }

    public final void nextItem() {
        MediaPlayer mediaPlayer = this.player;
        // Does nothing while no media is active.
        if (mediaPlayer.activeMedia.get() != null) {
            // The flag is true only while the switch runs, so setPlaying here is always passed
            // true.
            mediaPlayer.switchingTracks = true;
            TrackSwitcher videoLoader = mediaPlayer.trackSwitcher;
            int count = videoLoader.primaryCount;
            if (count > 0) {
                // Cycles 0 to count - 1 and wraps; with count 0 the index is left as is.
                videoLoader.primaryIndex = (videoLoader.primaryIndex + 1) % count;
                for (TrackSwitcher.Listener listener : videoLoader.primaryListeners) {
                    TrackSwitcher.Listener.dispatch(listener, videoLoader.primaryIndex);
                }
            }
            int index = videoLoader.primaryIndex;
            String name = videoLoader.primaryName();
            // The stored name changes only together with the index, so a repeat of the same index
            // keeps the old name.
            if (mediaPlayer.primaryTrack != index) {
                mediaPlayer.primaryTrack = index;
                mediaPlayer.primaryTrackName = name;
            }
            PlayerFragment playerFragment = mediaPlayer.fragment;
            if (playerFragment != null) {
                playerFragment.setPlaying(mediaPlayer.switchingTracks);
            }
            mediaPlayer.switchingTracks = false;
        }
    }

    public final void stepBack() {
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer.activeMedia.get() != null) {
            mediaPlayer.switchingTracks = true;
            TrackSwitcher videoLoader = mediaPlayer.trackSwitcher;
            int count = videoLoader.secondaryCount;
            if (count > 0) {
                // Steps through -1 and 0 to count - 1, wrapping around.
                videoLoader.secondaryIndex = ((videoLoader.secondaryIndex + 2) % (count + 1)) - 1;
                for (TrackSwitcher.Listener listener : videoLoader.secondaryListeners) {
                    TrackSwitcher.Listener.dispatch(listener, videoLoader.secondaryIndex);
                }
            }
            mediaPlayer.selectSecondaryTrack(videoLoader.secondaryIndex, videoLoader.secondaryName());
        }
    }

    public final int getVideoPreference() {
        // Falls back to "AUTOMATIC" when no preference is stored.
        return kotlinx.coroutines.internal.h_2.w(this.settings.getValue("Setup", "videoPreference", "AUTOMATIC"));
    }

    public final String resourceString(String name) {
        try {
            // The name is lowercased to match the resource id; an unknown name returns the name
            // itself.
            return A(this.x().getIdentifier(name.toLowerCase(), "string", this.T().getPackageName()));
        } catch (Resources.NotFoundException e) {
            return name;
        }
    }
}
