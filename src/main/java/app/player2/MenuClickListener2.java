/*
 * Dispatches clicks on player views to one of many actions chosen by actionIndex, mostly working
 * on the owning PlayerFragment's menuPane, player and host. Several indices only forward to static
 * PlayerFragment helpers. Others check and send a password change request, or save video, audio,
 * subtitle and parental settings and then reapply track selection on the live player. The rest
 * request a recording of the current program, start a channel switch on a new thread, show a
 * confirmation dialog or popup menu, or drive playback controls. All state comes from the owner;
 * the listener holds only the index and the owner.
 */
package app.player2;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.auth.ApiClient;
import app.auth.Authenticator;
import app.auth.SimpleResultHandler;
import br.com.globallive.oletv.R;
import br.tv.ole.core.player.MediaPlayer;
import app.model.Channel;
import app.player.CallbackDispatcher;
import playback.ParentalControl;
import app.model.PlayerHost;
import playback.TrackSelectionHelper;
import app.model.Program;
import app.content.ChannelLoader;
import app.content.SettingsStore;
import app.tasks.SwitchTask;
import app.util.AppHelpers;
import config.StringTable;

import java.util.Iterator;

public final class MenuClickListener2 implements View.OnClickListener {
    /**
     * Selects the action in onClick; indices 0 to 28 have their own cases and any other value,
     * negative ones included, falls to the default, which switches to the next audio track.
     */
    public final int actionIndex;
    public final PlayerFragment owner;

    public MenuClickListener2(PlayerFragment owner, int actionIndex) {
        this.actionIndex = actionIndex;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionIndex) {
            // Indices 0, 1 and 16 share onMenuButtonClick, 2 to 4 share updateAgeSelection and 10
            // to 14 share onKeyLabelClick; the clicked view is passed so each helper can tell its
            // buttons apart.
            case 0:
                PlayerFragment.onMenuButtonClick(this.owner, view);
                return;
            case 1:
                PlayerFragment.onMenuButtonClick(this.owner, view);
                return;
            case 2:
                PlayerFragment.updateAgeSelection(this.owner, view);
                return;
            case 3:
                PlayerFragment.updateAgeSelection(this.owner, view);
                return;
            case 4:
                PlayerFragment.updateAgeSelection(this.owner, view);
                return;
            case 5: {
                PlayerFragment playerFragment = this.owner;
                playerFragment.getClass();
                // A device with no camera gets the new device pane at once; with at least one
                // camera, a popup menu anchored at the new device button offers choices, handled
                // by MenuItemClickListener with index 4.
                if (Camera.getNumberOfCameras() == 0) {
                    playerFragment.showNewDevicePane();
                    return;
                }
                Context context = playerFragment.requireContext();
                PopupMenu popupMenu = new PopupMenu(context, playerFragment.menuPane.findViewById(R.id.menuButtonNewDevice));
                popupMenu.getMenuInflater().inflate(R.menu.new_device, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new handlers.MenuItemClickListener(4, playerFragment));
                popupMenu.show();
                return;
            }
            case 6: {
                PlayerFragment playerFragment = this.owner;
                playerFragment.getClass();
                view.requestFocus();
                // The positive button runs DialogClickListener with index 1 on the owner; the
                // negative button has no listener and only dismisses.
                AlertDialog dialog = new AlertDialog.Builder(playerFragment.requireContext()).setMessage(R.string.logout_confirmation).setPositiveButton(R.string.ok, new app.epg.DialogClickListener(1, playerFragment)).setNegativeButton(R.string.cancel, null).create();
                dialog.show();
                // Default focus goes to cancel, so a stray confirm press does not accept;
                // getButton is called after show because the dialog's buttons exist only once it
                // is shown.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
                return;
            }
            case 7: {
                // The three password fields are read as typed, without trimming, so a field
                // holding only spaces counts as filled.
                String currentPassword = ((TextView) this.owner.menuPane.findViewById(R.id.menuMyAccountCurrentPassword)).getText().toString();
                String newPassword = ((TextView) this.owner.menuPane.findViewById(R.id.menuMyAccountNewPassword)).getText().toString();
                String confirmationPassword = ((TextView) this.owner.menuPane.findViewById(R.id.menuMyAccountConfirmationPassword)).getText().toString();
                // Checks run in order and stop at the first failure, whose message is shown in
                // menuMyAccountPasswordMessage: empty current, empty new, new equal to current,
                // then confirmation mismatch. For example current "a", new "b" and confirmation
                // "c" pass the first three checks and fail on the mismatch.
                if (currentPassword.isEmpty()) {
                    ((TextView) this.owner.menuPane.findViewById(R.id.menuMyAccountPasswordMessage)).setText(R.string.inform_current_password);
                    return;
                }
                if (newPassword.isEmpty()) {
                    ((TextView) this.owner.menuPane.findViewById(R.id.menuMyAccountPasswordMessage)).setText(R.string.inform_new_password);
                    return;
                }
                if (newPassword.equals(currentPassword)) {
                    ((TextView) this.owner.menuPane.findViewById(R.id.menuMyAccountPasswordMessage)).setText(R.string.new_password_unchanged);
                    return;
                }
                if (!newPassword.equals(confirmationPassword)) {
                    ((TextView) this.owner.menuPane.findViewById(R.id.menuMyAccountPasswordMessage)).setText(R.string.confirmation_invalid);
                    return;
                }
                // Only when every check passes is a request built on the authenticator's app
                // session, with its id from StringTable entry 20 and the current and new passwords
                // as parameters; SimpleResultHandler with index 1 receives the outcome.
                Authenticator authenticator = this.owner.host.authenticator;
                ApiClient apiClient = authenticator.app.session;
                String requestId = StringTable.get(20);
                ApiClient.Request request = apiClient.new Request(requestId);
                request.putString("password", currentPassword);
                request.putString("newPassword", newPassword);
                request.send(new SimpleResultHandler(authenticator, 1));
                return;
            }
            // Leaves the change password subpane for the account pane, clearing the old account
            // message and putting focus on the change password button.
            case 8:
                ((TextView) this.owner.menuPane.findViewById(R.id.menuMyAccountMessage)).setText("");
                this.owner.menuPane.findViewById(R.id.menuPaneMyAccount).setVisibility(View.VISIBLE);
                this.owner.menuPane.findViewById(R.id.menuButtonChangePassword).requestFocus();
                this.owner.menuPane.findViewById(R.id.menuPaneMyAccountChangePassword).setVisibility(View.GONE);
                return;
            case 9: {
                PlayerFragment playerFragment = this.owner;
                // Video quality is coded 2 for maximum, 3 for minimum and 1 when neither of those
                // radio buttons is checked; AppHelpers.videoPreferenceName turns the code into the
                // stored string.
                int videoQuality = ((RadioButton) playerFragment.menuPane.findViewById(R.id.menuOptionVideoMaximum)).isChecked() ? 2 : ((RadioButton) playerFragment.menuPane.findViewById(R.id.menuOptionVideoMinimum)).isChecked() ? 3 : 1;
                boolean originalAudio = ((RadioButton) playerFragment.menuPane.findViewById(R.id.menuOptionAudioOriginal)).isChecked();
                boolean subtitleActive = ((RadioButton) playerFragment.menuPane.findViewById(R.id.menuOptionSubtitleActive)).isChecked();
                String videoPreference = AppHelpers.videoPreferenceName(videoQuality);
                SettingsStore audioSettings = playerFragment.settings;
                audioSettings.getClass();
                // The three setup values are stored as strings under the Setup section, booleans
                // through Boolean.toString, so a checked original audio option is stored as
                // "true".
                audioSettings.putString("Setup", "originalAudio", Boolean.toString(originalAudio));
                SettingsStore subtitleSettings = playerFragment.settings;
                subtitleSettings.getClass();
                subtitleSettings.putString("Setup", "subtitleActive", Boolean.toString(subtitleActive));
                playerFragment.settings.putString("Setup", "videoPreference", videoPreference);
                boolean blockAdultChannels = ((CheckBox) playerFragment.menuPane.findViewById(R.id.menuOptionParentalControlBlockedAdultChannels)).isChecked();
                // The highest selected age button wins: if both 16 and 12 are selected the limit
                // is 16, and with none selected it is 0.
                int maxUnblockedAge = playerFragment.menuPane.findViewById(R.id.unblockAge18).isSelected() ? 18 : playerFragment.menuPane.findViewById(R.id.unblockAge16).isSelected() ? 16 : playerFragment.menuPane.findViewById(R.id.unblockAge14).isSelected() ? 14 : playerFragment.menuPane.findViewById(R.id.unblockAge12).isSelected() ? 12 : playerFragment.menuPane.findViewById(R.id.unblockAge10).isSelected() ? 10 : 0;
                ParentalControl ageControl = playerFragment.host.parentalControl;
                // The value is written only when it differs from the stored one, and loaded is
                // cleared after the write.
                if (maxUnblockedAge != ageControl.getMaxUnblocked()) {
                    SettingsStore ageStore = ageControl.store;
                    ageStore.getClass();
                    ageStore.putString("ParentalControl", "maxUnblocked", Integer.toString(maxUnblockedAge));
                    ageControl.loaded = false;
                }
                // The adult channel flag follows the same compare-then-write rule, stored as a
                // boolean string.
                ParentalControl adultControl = playerFragment.host.parentalControl;
                if (blockAdultChannels != adultControl.isAdultBlocked()) {
                    SettingsStore adultStore = adultControl.store;
                    adultStore.getClass();
                    adultStore.putString("ParentalControl", "blockAdultChannels", Boolean.toString(blockAdultChannels));
                    adultControl.loaded = false;
                }
                // The settings are saved before this point so that the code below reads the new
                // values back through playerCallback.settings.
                playerFragment.pagerAdapter.bindHolders();
                MediaPlayer mediaPlayer = playerFragment.player;
                app.player.PlayerFragment playerCallback = mediaPlayer.playerCallback;
                // Without a player callback the track choice is skipped, but the playback state is
                // still refreshed and the menu closed.
                if (playerCallback != null) {
                    boolean preferOriginalAudio = playerCallback.settings.getBoolean("Setup", "originalAudio", false);
                    boolean showSubtitles = playerCallback.settings.getBoolean("Setup", "subtitleActive", false);
                    int preferredQuality = playerCallback.getVideoPreference();
                    TrackSelectionHelper trackSelectionHelper = mediaPlayer.trackSelectionHelper;
                    trackSelectionHelper.getClass();
                    // The preferred audio language is matched by a case-insensitive regex on track
                    // labels: eng or en for original audio, otherwise por, pt or dub.
                    // String.matches needs the whole label to fit, so a label "English" fails
                    // while "en" passes.
                    String languagePattern = preferOriginalAudio ? "(?i)eng|en" : "(?i)por|pt|dub";
                    // Index of the first audio track whose label matches the preferred language.
                    int audioIndex = -1;
                    for (TrackSelectionHelper.RendererTracks rendererGroup : trackSelectionHelper.audioGroups) {
                        Iterator trackSetIterator = rendererGroup.groups.iterator();
                        while (trackSetIterator.hasNext()) {
                            TrackSelectionHelper.GroupTracks trackSet = (TrackSelectionHelper.GroupTracks) trackSetIterator.next();
                            for (TrackSelectionHelper.Track trackInfo : trackSet.tracks) {
                                String label = trackInfo.label;
                                // The audioIndex == -1 test keeps the first match across all
                                // groups; later matches are ignored and null labels are skipped.
                                if (audioIndex == -1 && label != null && label.matches(languagePattern)) {
                                    audioIndex = trackInfo.index;
                                }
                            }
                        }
                    }
                    // No match falls back to audio 0; a match at or past audioTrackCount is
                    // clamped to the last track, so with 3 tracks a match at index 5 selects 2.
                    if (audioIndex < 0) {
                        trackSelectionHelper.selectedAudio = 0;
                    } else {
                        int audioCount = trackSelectionHelper.audioTrackCount;
                        if (audioIndex >= audioCount) {
                            trackSelectionHelper.selectedAudio = audioCount - 1;
                        } else {
                            trackSelectionHelper.selectedAudio = audioIndex;
                        }
                    }
                    // With subtitles on, text track 0 is picked when any text track exists;
                    // otherwise -1 marks no text track.
                    if (showSubtitles && trackSelectionHelper.textTrackCount > 0) {
                        trackSelectionHelper.selectedText = 0;
                    } else {
                        trackSelectionHelper.selectedText = -1;
                    }
                    // The chosen audio and text indices, and the preferred video quality, are then
                    // applied to every renderer group of each kind.
                    Iterator audioIterator = trackSelectionHelper.audioGroups.iterator();
                    while (audioIterator.hasNext()) {
                        TrackSelectionHelper.RendererTracks.select((TrackSelectionHelper.RendererTracks) audioIterator.next(), trackSelectionHelper.selectedAudio);
                    }
                    Iterator subtitleIterator = trackSelectionHelper.textGroups.iterator();
                    while (subtitleIterator.hasNext()) {
                        TrackSelectionHelper.RendererTracks.select((TrackSelectionHelper.RendererTracks) subtitleIterator.next(), trackSelectionHelper.selectedText);
                    }
                    Iterator videoIterator = trackSelectionHelper.videoGroups.iterator();
                    while (videoIterator.hasNext()) {
                        TrackSelectionHelper.RendererTracks.selectVideo((TrackSelectionHelper.RendererTracks) videoIterator.next(), preferredQuality);
                    }
                }
                playerFragment.player.refreshPlaybackState();
                playerFragment.closeMenu();
                return;
            }
            case 10:
                PlayerFragment.onKeyLabelClick(this.owner, view);
                return;
            case 11:
                PlayerFragment.onKeyLabelClick(this.owner, view);
                return;
            case 12:
                PlayerFragment.onKeyLabelClick(this.owner, view);
                return;
            case 13:
                PlayerFragment.onKeyLabelClick(this.owner, view);
                return;
            case 14:
                PlayerFragment.onKeyLabelClick(this.owner, view);
                return;
            case 15:
                // Returns from a single message view to the message list, focusing the messages
                // grid.
                this.owner.menuPane.findViewById(R.id.menuPaneMessages).setVisibility(View.VISIBLE);
                this.owner.menuPane.findViewById(R.id.messagesGrid).requestFocus();
                this.owner.menuPane.findViewById(R.id.menuPaneViewMessage).setVisibility(View.GONE);
                return;
            case 16:
                PlayerFragment.onMenuButtonClick(this.owner, view);
                return;
            case 17: {
                // Indices 17 and 22 both switch to the next subtitle track.
                this.owner.nextSubtitleTrack();
                return;
            }
            case 18: {
                PlayerFragment playerFragment = this.owner;
                // Recording applies only when the current item is a Channel; for any other item
                // the click does nothing.
                PlayerHost currentItem = playerFragment.player.getCurrentItem();
                if (currentItem instanceof Channel) {
                    Channel channel = (Channel) currentItem;
                    Program program = channel.getCurrentProgram();
                    // With no current program, a recording-not-available message is shown instead
                    // of sending a request.
                    if (program != null) {
                        ApiClient apiClient = playerFragment.host.session;
                        // The channel id and program start time are sent as parameters.
                        String requestId = StringTable.get(32);
                        ApiClient.Request request = apiClient.new Request(requestId);
                        request.putInt(channel.id, "channelId");
                        request.putLong(program.start, "start");
                        // CallbackDispatcher with index 0 receives the response together with the
                        // channel.
                        request.send(new CallbackDispatcher(playerFragment, 0, channel));
                        return;
                    }
                    playerFragment.showMessage(playerFragment.getResources().getString(R.string.recording_not_available));
                    return;
                }
                return;
            }
            case 19: {
                this.owner.openRecordingList();
                return;
            }
            case 20: {
                PlayerFragment playerFragment = this.owner;
                PlayerHost currentItem = playerFragment.player.getCurrentItem();
                if (!(currentItem instanceof Channel)) {
                    return;
                }
                // Only a Channel item is switched; SwitchTask with index 1 runs on a new thread,
                // so onClick returns before the switch finishes.
                ChannelLoader channelLoader = playerFragment.host.channelLoader;
                Channel channel = (Channel) currentItem;
                channelLoader.getClass();
                new Thread(new SwitchTask(channelLoader, 1, channel)).start();
                return;
            }
            case 21: {
                PlayerFragment playerFragment = this.owner;
                // Opens the menu with the clicked view, then fires the messages button's own click
                // listener, so this goes through the same path as pressing that button.
                playerFragment.openMenu(view);
                playerFragment.menuPane.findViewById(R.id.menuButtonMessages).performClick();
                return;
            }
            case 22: {
                this.owner.nextSubtitleTrack();
                return;
            }
            case 23: {
                // Indices 23 to 25 each call resetHideButtonsTimer before acting on the player.
                this.owner.resetHideButtonsTimer();
                this.owner.player.togglePlayPause();
                return;
            }
            case 24: {
                PlayerFragment playerFragment = this.owner;
                playerFragment.resetHideButtonsTimer();
                playerFragment.player.playNext();
                return;
            }
            case 25: {
                this.owner.resetHideButtonsTimer();
                this.owner.player.seekForwardOneMinute();
                return;
            }
            case 26: {
                PlayerFragment playerFragment = this.owner;
                // When a panel is visible: a visible channel pager gives way to the action
                // buttons, else a visible buttons pane is hidden, else nothing happens. With no
                // panel visible, fullscreen shows the channel banner and otherwise the host
                // toggles full screen.
                if (!playerFragment.noPanelVisible()) {
                    if (playerFragment.channelPagerContainer.getVisibility() == View.VISIBLE) {
                        playerFragment.showActionButtons();
                        return;
                    } else {
                        if (playerFragment.buttonsPane.getVisibility() == View.VISIBLE) {
                            playerFragment.hideButtonsPane();
                            return;
                        }
                        return;
                    }
                }
                if (playerFragment.fullscreenActive) {
                    playerFragment.showChannelBanner(true);
                    return;
                } else {
                    playerFragment.host.toggleFullScreen();
                    return;
                }
            }
            case 27: {
                PlayerFragment playerFragment = this.owner;
                playerFragment.openCurrentProgram();
                return;
            }
            case 28: {
                PlayerFragment playerFragment = this.owner;
                playerFragment.showButtonsPane();
                return;
            }
            default: {
                // Also reached by any index the cases above do not list.
                PlayerFragment playerFragment = this.owner;
                playerFragment.nextAudioTrack();
                return;
            }
        }
    }
}
