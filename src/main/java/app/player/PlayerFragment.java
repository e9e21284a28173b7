/*
 * Base fragment for the player screen; subclasses supply the UI through the abstract callbacks. On
 * attach it takes its host activity and that activity's settings store, and registers itself as
 * the host's playerFragment; onDestroyView undoes the registration. The track methods cycle the
 * audio or subtitle selection on the assigned MediaPlayer's TrackSelectionHelper. They then report
 * the new label back through the player.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import br.tv.ole.core.player.MediaPlayer;

import app.model.SynopsisItem;

import app.content.SettingsStore;

import app.model.Reminder;

import app.model.PlayerHost;
import app.util.AppHelpers;
import playback.TrackSelectionHelper;

import app.auth.Authenticator;

public abstract class PlayerFragment extends Fragment {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Not assigned in this class. nextAudioTrack and nextSubtitleTrack dereference it, so it must
     * be set before either is called.
     */
    public MediaPlayer player;
    public PlayerHostActivity host;
    public SettingsStore settings;
    /**
     * Created along with the fragment, so it posts to the looper of the thread that built the
     * fragment. CallbackDispatcher posts response results here.
     */
    public final Handler handler = new Handler();

    public abstract void showVideoQuality();

    public abstract void hideLoading();

    public abstract void onClockTick();

    public abstract void hideParentalBlock();

    public abstract void onReady();

    public abstract void setLoading(boolean buffering);

    public abstract void updateSubtitleLabel(Boolean announce);

    public abstract void showReminder(Reminder reminder);

    public abstract void updateAudioLabel(Boolean announce);

    public abstract void setScreenMode(Authenticator.UiMode uiMode);

    public abstract void onErrorCode(int errorCode);

    public abstract void onCurrentItemChanged(PlayerHost previousItem, PlayerHost newItem);

    public abstract void showDetails();

    public abstract void showParentalBlock();

    public abstract void showMessage(String message);

    public abstract void updateSynopsisPlayButton(SynopsisItem synopsisItem);

    public abstract void showPlayer();

    public abstract void showSynopsis(SynopsisItem synopsisItem);

    public abstract void showProgress(float progress, String startText, String endText);

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the activity to be a PlayerHostActivity. When getActivity returns
        // null, host is null and settings, which getVideoPreference reads, stays unset.
        PlayerHostActivity playerHostActivity = (PlayerHostActivity) getActivity();
        this.host = playerHostActivity;
        if (playerHostActivity != null) {
            this.settings = playerHostActivity.settingsStore;
            playerHostActivity.playerFragment = this;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlayerHostActivity playerHostActivity = this.host;
        if (playerHostActivity != null) {
            playerHostActivity.playerFragment = null;
            this.host = null;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    public final void nextAudioTrack() {
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer.currentItem.get() != null) {
            // The flag is true only while the switch runs, so updateAudioLabel here is always passed
            // true.
            mediaPlayer.trackChanged = true;
            TrackSelectionHelper trackSelectionHelper = mediaPlayer.trackSelectionHelper;
            int count = trackSelectionHelper.audioTrackCount;
            if (count > 0) {
                // Wraps around to the first track: with 3 tracks, index 2 becomes 0. With no
                // tracks, the selection is left unchanged.
                trackSelectionHelper.selectedAudio = (trackSelectionHelper.selectedAudio + 1) % count;
                for (TrackSelectionHelper.RendererTracks group : trackSelectionHelper.audioGroups) {
                    TrackSelectionHelper.RendererTracks.select(group, trackSelectionHelper.selectedAudio);
                }
            }
            int index = trackSelectionHelper.selectedAudio;
            String label = trackSelectionHelper.getAudioLabel();
            // The player's stored index and label change only when the index actually moved.
            if (mediaPlayer.selectedTrackIndex != index) {
                mediaPlayer.selectedTrackIndex = index;
                mediaPlayer.selectedTrackLabel = label;
            }
            // The label update goes to the player's registered callback fragment, which may not be
            // this one. With none registered, no label update happens.
            PlayerFragment playerFragment = mediaPlayer.playerCallback;
            if (playerFragment != null) {
                playerFragment.updateAudioLabel(mediaPlayer.trackChanged);
            }
            mediaPlayer.trackChanged = false;
        }
    }

    public final void nextSubtitleTrack() {
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer.currentItem.get() != null) {
            mediaPlayer.trackChanged = true;
            TrackSelectionHelper trackSelectionHelper = mediaPlayer.trackSelectionHelper;
            int count = trackSelectionHelper.textTrackCount;
            // With 2 text tracks, the selection goes from -1 to 0, from 0 to 1, and from 1 back to
            // -1, since (1 + 2) % 3 - 1 is -1.
            if (count > 0) {
                // Steps through -1 and 0 to count - 1, wrapping around.
                trackSelectionHelper.selectedText = ((trackSelectionHelper.selectedText + 2) % (count + 1)) - 1;
                for (TrackSelectionHelper.RendererTracks group : trackSelectionHelper.textGroups) {
                    TrackSelectionHelper.RendererTracks.select(group, trackSelectionHelper.selectedText);
                }
            }
            // Called even when there are no text tracks, passing the unchanged selection and its
            // label.
            mediaPlayer.setSubtitleTrack(trackSelectionHelper.selectedText, trackSelectionHelper.getTextLabel());
        }
    }

    public final int getVideoPreference() {
        // Reads the stored videoPreference under Setup, falling back to AUTOMATIC, and converts it
        // with AppHelpers.videoQuality; settings must already have been set in onAttach.
        return AppHelpers.videoQuality(this.settings.getString("Setup", "videoPreference", "AUTOMATIC"));
    }

    public final String resourceString(String name) {
        try {
            // Looks up a string resource by the lowercased name. An unknown name gives id 0, whose
            // lookup throws NotFoundException, and then the name is returned as given. For
            // example, "Play" tries play and returns "Play" if that resource is absent.
            return getString(this.getResources().getIdentifier(name.toLowerCase(), "string", this.requireContext().getPackageName()));
        } catch (Resources.NotFoundException e) {
            return name;
        }
    }
}
