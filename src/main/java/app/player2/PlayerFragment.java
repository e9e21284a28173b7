/*
 * Drives the full-screen TV player screen. It inflates the video layout, creates the MediaPlayer,
 * and shows, hides and focuses the overlays on top of the picture: the channel banner pager, the
 * action buttons, the EPG fragment, the synopsis, reminders, the recordings list, the settings
 * menu and the parental PIN pad. Key handlers such as onDigitKey, onPreviousKey and onRewindKey
 * first ask noOverlayVisible and noPanelVisible what is on screen, then act either on that overlay
 * or on playback. Player and loader callbacks mostly post small task objects to uiHandler instead
 * of touching views directly. Shared state includes the header clocks in clockViews, the PIN
 * buffer with its pending action, and saved focus and overlay references that the close methods
 * restore and then clear. onCreateView must run before the other methods, because nearly every
 * view field and the player are set there, and onDestroyView releases them again.
 */
package app.player2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import config.StringTable;

import app.auth.Authenticator;
import app.util.AppHelpers;

import app.player.PlayerHostActivity;

import br.com.globallive.oletv.R;
import br.tv.ole.core.player.MediaPlayer;
import br.tv.ole.core_view.view.FocusableGridLayoutManager;

import app.model.Channel;
import app.model.Reminder;

import com.google.android.exoplayer2.ui.PlayerView;

import app.content.ActionHandler;
import app.content.ChannelLoader;
import app.content.BackgroundTask;
import app.content.ReminderStore;

import enums.EnumValues;

import app.epg.EpgPagerAdapter;
import app.epg.EpgRowHolder;
import app.epg.MessageAdapter;
import app.epg.MyDevicesAdapter;
import app.epg.PlainWatchingAdapter;
import app.epg.RecordingAdapter;
import app.epg.WatchingAdapter;

import network.ResultCallback;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import playback.ParentalControl;
import app.model.PlayerHost;

import app.model.Program;
import app.model.RecordingItem;
import app.model.SynopsisItem;

import app.tasks.SwitchTask;

import time.DateFormats;

import input.NavigationHandler;

import ui.IndexedRunnable;

/**
 * The fields host, player and settings used throughout are not declared here and come from
 * app.player.PlayerFragment. The class registers itself as channelPager's page-change listener in
 * onCreateView, and as a ChannelLoader listener there as well; onDestroyView removes both
 * registrations.
 */
public class PlayerFragment extends app.player.PlayerFragment implements ViewPager.OnPageChangeListener, ChannelLoader.ChannelListener {
    public static final int DEFAULT_INDEX2;
    public ActionHandler actionHandler;
    public Animation fadeInAnim;
    public Animation fadeOutAnim;
    public Animation slideInBottomAnim;
    public Animation slideOutBottomAnim;
    public ReminderStore reminderStore;
    public EpgPagerAdapter pagerAdapter;
    /**
     * Index of the page last selected in channelPager, kept current by onPageSelected. Because it
     * is a field, it outlives a destroyed view, and onCreateView puts the pager back on this page
     * without animation.
     */
    public int currentPage = 0;
    /**
     * Header clock TextViews of the panes that are open (menu, synopsis, recordings list);
     * onClockTick writes clockText into each one. Every add, remove and iteration happens inside
     * synchronized (clockViews), so a pane must unregister its clock when it closes or the
     * detached view keeps being updated.
     */
    public final ArrayList<TextView> clockViews = new ArrayList<>();
    public Toast channelToast;
    public Toast menuToast;
    /**
     * Delayed jobs are reused as single instances so that removeCallbacks, which matches by
     * runnable identity, can cancel an earlier posting before a new one. hideButtonsRunnable is
     * posted 5000 ms ahead by resetHideButtonsTimer, hideChannelNumberRunnable 3000 ms ahead by
     * onDigitKey and hideInfoMessageRunnable 3000 ms ahead by showMessage.
     */
    public final ScreenUpdateTask hideButtonsRunnable = new ScreenUpdateTask(this, 0);
    public final PasswordTask hideChannelNumberRunnable = new PasswordTask(this, 0);
    public final ScreenUpdateTask hideInfoMessageRunnable = new ScreenUpdateTask(this, 1);
    /**
     * Focus target passed to openMenu; closeMenu refocuses it and, in fullscreen, brings the
     * buttons pane and the parental pane back as it does so.
     */
    public View pendingFocusView;
    public String clockText;
    /**
     * Built with the looper of the thread that constructs the fragment. Every posted task and
     * delayed hide runs there, and onDestroyView drops everything still queued on it.
     */
    public final Handler uiHandler = new Handler();
    public boolean pendingRestore = false;
    /**
     * When false, showChannelBanner only moves the pager, and the restore paths in closeMenu,
     * hideEpg, closeSynopsis and closeRecordingList skip bringing panes back. showReminder and
     * onCurrentItemChanged do nothing at all.
     */
    public boolean fullscreenActive = false;
    /**
     * Set while the banner pager is dragged or stepped by onPreviousKey and onNextKey, and cleared
     * by hideChannelPager, onRewindKey and onFastForwardKey. While set, showChannelBanner leaves
     * the pager on the browsed page instead of moving it back to the playing channel.
     */
    public boolean channelSwitching = false;
    /**
     * Set by showSynopsis when the banner pager was showing a channel other than the playing one.
     * closeSynopsis then reopens the banner instead of restoring savedOverlay.
     */
    public boolean wasLiveChannelOpen = false;
    public ViewGroup rootLayout;
    public FrameLayout epgContainer;
    public ViewPager channelPager;
    public RelativeLayout channelPagerContainer;
    /**
     * Task to run once a PIN is accepted. While it is non-null, onDigitKey sends digits to the PIN
     * pad instead of the channel number display. openMenu parks it in savedPendingAction and
     * closeMenu puts it back.
     */
    public Runnable pendingAction;

    public TextView audioInfo;
    public TextView subtitleInfo;
    public TextView timeDisplay;
    public TextView channelDisplay;
    public LinearLayout parentalNumericPad;
    public TextView infoMessage;
    public ProgressBar bufferingIndicator;
    public LinearLayout reminderPane;
    public RelativeLayout infoPane;
    public RelativeLayout menuPane;
    public RelativeLayout recordingPane;
    public RecyclerView recordingChannelList;
    public RecyclerView recordingGrid;
    public GridLayoutManager recordingGridManager;
    public EpgRowHolder recordingChannelAdapter;
    public LinearLayoutManager channelLayoutManager;
    public RecordingAdapter recordingGridAdapter;
    public ViewGroup synopsisPane;
    public ViewGroup recordingOverlayPane;
    public ViewGroup parentalControlPane;
    /**
     * Set by showButtonsPane, together with savedFocus, when the buttons pane was visible at the
     * moment the EPG opened. hideEpg restores both when asked to and then clears them.
     */
    public LinearLayout savedButtonsPane;
    public LinearLayout buttonsPane;
    public Channel currentChannel;
    /**
     * The overlay that showSynopsis hid, chosen in the priority recordings list, EPG, buttons
     * pane; focusBeforeSynopsis is the focus at that moment. closeSynopsis restores them and then
     * clears both.
     */
    public ViewGroup savedOverlay;
    public View selectedMenuButton;
    public View focusBeforeSynopsis;
    public View savedFocus;
    public RecyclerView lastWatchedGrid;
    public WatchingAdapter favoritesAdapter;
    public RecyclerView favoritesGrid;
    public PlainWatchingAdapter lastWatchedAdapter;

    public TextView mediaMessage;
    public RelativeLayout messagePane;
    public TextView messagePaneText;
    public TextView infoTextView;
    public TextView parentalBlockedLabel;
    public TextView parentalDigit1;
    public TextView parentalDigit2;
    public TextView parentalDigit3;
    public TextView parentalDigit4;
    /**
     * Holds pendingAction while the menu is open. removeParentalPane keeps pendingAction only when
     * this is non-null.
     */
    public Runnable savedPendingAction;
    public String newPassword;
    public long timestamp = 0L;
    public int counter = 0;
    // Counts down the parental control lockout after too many wrong PINs
    public final Runnable parentalCountdown = new Runnable() {
        @Override
        public final void run() {
            PlayerFragment fragment = PlayerFragment.this;
            if (fragment.parentalBlockedLabel != null) {
                ParentalControl parentalControl = fragment.host.parentalControl;
                int seconds;
                // Lockout applies only from the third failure on and lasts 60000 ms from the last
                // failure. Example: failureCount 3 and a last failure 15000 ms ago give (60000 −
                // 15000) / 1000 = 45 seconds in the label.
                if (parentalControl.failureCount >= 3L) {
                    seconds = (int) (parentalControl.lastFailureTime + 60000L - System.currentTimeMillis()) / 1000;
                } else {
                    seconds = 0;
                }
                if (seconds > 0) {
                    fragment.parentalBlockedLabel.setText(String.format(fragment.getString(R.string.parental_control_blocked),
                            Integer.valueOf(seconds)));
                    fragment.parentalBlockedLabel.setVisibility(View.VISIBLE);
                    // Reposts itself on the label every second until the remaining time reaches
                    // zero, then hides the label. The post goes to the label's own queue rather
                    // than uiHandler, so the null check at the top is what stops it after
                    // teardown.
                    fragment.parentalBlockedLabel.postDelayed(fragment.parentalCountdown, 1000L);
                } else {
                    fragment.parentalBlockedLabel.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Typed PIN digits, at most four. requestPin and removeParentalPane empty it, and only
     * onPinDigit adds or removes characters. serverPinCheck below holds the checkWithServer
     * argument of the latest requestPin.
     */
    public final StringBuilder pinBuffer = new StringBuilder();
    public boolean serverPinCheck = true;
    /**
     * Posted by onPinDigit 500 ms after the fourth digit is entered. Any earlier posting is
     * removed first, so only one run is pending.
     */
    public final PasswordTask hidePinRunnable = new PasswordTask(this, 1);
    public boolean busy = false;
    public final ScreenUpdateTask hideRecordingListRunnable = new ScreenUpdateTask(this, 2);
    public boolean recordingListScrolling = false;
    /**
     * Reset to true on every openMenu. While true, selecting the parental control entry asks for
     * the PIN first; otherwise onMenuButtonClick shows the options directly.
     */
    public boolean parentalPinRequired = true;

    static {
        DEFAULT_INDEX2 = 0;
    }

    /**
     * Attached by closeMenu to its slide-out animation. When the animation ends it posts
     * IndexedRunnable 14 to uiHandler, so that work runs on a later loop pass instead of inside
     * the animation callback.
     */
    public class MenuCloseListener implements Animation.AnimationListener {
        public MenuCloseListener() {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            PlayerFragment.this.uiHandler.post(new IndexedRunnable(14, PlayerFragment.this));
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Attached by closeRecordingList to its slide-out animation; on completion it posts
     * IndexedRunnable 16 to uiHandler.
     */
    public class RecordingListCloseListener implements Animation.AnimationListener {
        public RecordingListCloseListener() {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            PlayerFragment.this.uiHandler.post(new IndexedRunnable(16, PlayerFragment.this));
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Attached by hideReminders to the slide-up animation; on completion it posts IndexedRunnable
     * 13 to uiHandler.
     */
    public class ReminderCloseListener implements Animation.AnimationListener {
        public ReminderCloseListener() {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            PlayerFragment.this.uiHandler.post(new IndexedRunnable(13, PlayerFragment.this));
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Attached by closeSynopsis to its slide-out animation; on completion it posts IndexedRunnable
     * 15 to uiHandler.
     */
    public class SynopsisCloseListener implements Animation.AnimationListener {
        public SynopsisCloseListener() {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            PlayerFragment.this.uiHandler.post(new IndexedRunnable(15, PlayerFragment.this));
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Passes the first character of the tapped label to onPinDigit, which treats '<' as backspace
     * and any other character as a digit.
     */
    public static void onKeyLabelClick(PlayerFragment fragment, View view) {
        fragment.onPinDigit(((TextView) view).getText().toString().charAt(0));
    }

    /**
     * The tag is parsed as an age, and every button whose age is at or below it is selected.
     * Example: tag "12" selects L, 10 and 12 and clears 14, 16 and 18; a negative tag clears all
     * six. A non-numeric tag makes parseInt throw NumberFormatException.
     */
    public static void updateAgeSelection(PlayerFragment fragment, View view) {
        int age = Integer.parseInt((String) view.getTag());
        fragment.menuPane.findViewById(R.id.unblockAgeL).setSelected(age >= 0);
        fragment.menuPane.findViewById(R.id.unblockAge10).setSelected(age >= 10);
        fragment.menuPane.findViewById(R.id.unblockAge12).setSelected(age >= 12);
        fragment.menuPane.findViewById(R.id.unblockAge14).setSelected(age >= 14);
        fragment.menuPane.findViewById(R.id.unblockAge16).setSelected(age >= 16);
        fragment.menuPane.findViewById(R.id.unblockAge18).setSelected(age >= 18);
    }

    /**
     * Makes the clicked entry the only selected one and shows only its section. Sub-sections
     * reached from inside a section (parental options, new device, single message, change
     * password) are always hidden, so every click starts at the section's first screen. It also
     * stops the device hash poll and drops any pending PIN action.
     */
    public static void onMenuButtonClick(PlayerFragment fragment, View button) {
        fragment.selectedMenuButton = button;
        fragment.host.authenticator.stopHashPoll();
        fragment.pendingAction = null;
        RelativeLayout menu = fragment.menuPane;
        menu.findViewById(R.id.menuButtonAudio).setSelected(button.getId() == R.id.menuButtonAudio);
        menu.findViewById(R.id.menuButtonSubtitle).setSelected(button.getId() == R.id.menuButtonSubtitle);
        menu.findViewById(R.id.menuButtonVideo).setSelected(button.getId() == R.id.menuButtonVideo);
        menu.findViewById(R.id.menuButtonParentalControl)
                .setSelected(button.getId() == R.id.menuButtonParentalControl);
        menu.findViewById(R.id.menuButtonMessages).setSelected(button.getId() == R.id.menuButtonMessages);
        menu.findViewById(R.id.menuButtonMyDevices).setSelected(button.getId() == R.id.menuButtonMyDevices);
        menu.findViewById(R.id.menuButtonMyAccount).setSelected(button.getId() == R.id.menuButtonMyAccount);
        menu.findViewById(R.id.menuPaneAudio).setVisibility(button.getId() == R.id.menuButtonAudio ? View.VISIBLE : View.GONE);
        menu.findViewById(R.id.menuPaneSubtitle).setVisibility(button.getId() == R.id.menuButtonSubtitle ? View.VISIBLE : View.GONE);
        menu.findViewById(R.id.menuPaneVideo).setVisibility(button.getId() == R.id.menuButtonVideo ? View.VISIBLE : View.GONE);
        menu.findViewById(R.id.menuPaneParentalControlPassword)
                .setVisibility(button.getId() == R.id.menuButtonParentalControl ? View.VISIBLE : View.GONE);
        menu.findViewById(R.id.menuPaneMessages).setVisibility(button.getId() == R.id.menuButtonMessages ? View.VISIBLE : View.GONE);
        menu.findViewById(R.id.menuPaneMyDevices).setVisibility(button.getId() == R.id.menuButtonMyDevices ? View.VISIBLE : View.GONE);
        menu.findViewById(R.id.menuPaneMyAccount).setVisibility(button.getId() == R.id.menuButtonMyAccount ? View.VISIBLE : View.GONE);
        menu.findViewById(R.id.menuPaneParentalControlOptions).setVisibility(View.GONE);
        menu.findViewById(R.id.menuPaneNewDevice).setVisibility(View.GONE);
        menu.findViewById(R.id.menuPaneViewMessage).setVisibility(View.GONE);
        menu.findViewById(R.id.menuPaneMyAccountChangePassword).setVisibility(View.GONE);
        // Parental control asks for the PIN with ScreenUpdateTask 6 as the action and a server
        // check. When parentalPinRequired is false, onPinDigitsReset shows the options at once.
        if (button.getId() == R.id.menuButtonParentalControl) {
            if (fragment.parentalPinRequired) {
                fragment.requestPin(new ScreenUpdateTask(fragment, 6), true, R.string.parental_control);
            } else {
                fragment.onPinDigitsReset();
            }
        } else if (button.getId() == R.id.menuButtonMessages) {
            ((GridView) menu.findViewById(R.id.messagesGrid)).setSelection(0);
        } else if (button.getId() == R.id.menuButtonMyDevices) {
            MyDevicesAdapter adapter = (MyDevicesAdapter) ((GridView) menu.findViewById(R.id.myDevicesGrid))
                    .getAdapter();
            // Sends a session request built from StringTable entry 15 and hands the answer to the
            // devices grid's adapter through ResultCallback 2, then selects the first row.
            adapter.host.host.session.new Request(StringTable.get(15)).send(new ResultCallback(2, adapter));
            ((GridView) menu.findViewById(R.id.myDevicesGrid)).setSelection(0);
        } else if (button.getId() == R.id.menuButtonMyAccount) {
            Authenticator authenticator = fragment.host.authenticator;
            ((TextView) menu.findViewById(R.id.myAccountName)).setText(authenticator.accountName);
            ((TextView) menu.findViewById(R.id.myAccountUsername)).setText(authenticator.username);
            ((TextView) menu.findViewById(R.id.myAccountSerial)).setText(authenticator.getFormattedMac());
            ((TextView) menu.findViewById(R.id.myAccountVersion)).setText(authenticator.versionName);
            ((TextView) menu.findViewById(R.id.menuMyAccountMessage)).setText("");
            // Change password needs a known username. Logout is disabled when the authenticator
            // reports hasHardwareAuth.
            menu.findViewById(R.id.menuButtonChangePassword).setEnabled(authenticator.username != null);
            menu.findViewById(R.id.menuButtonLogout).setEnabled(!authenticator.hasHardwareAuth);
        }
        button.requestFocus();
    }

    /**
     * Moving focus onto an unselected entry clicks it, so D-pad movement alone switches sections.
     * An entry that is already selected is not clicked again, which keeps a PIN request or device
     * request from being restarted.
     */
    public static void onMenuFocusChanged(PlayerFragment fragment, View view, boolean hasFocus) {
        if (hasFocus && !view.isSelected()) {
            view.performClick();
        }
    }

    /**
     * Does nothing unless the pane is visible. The parental numeric pad is hidden with it, and in
     * fullscreen the channel banner comes back when playback is not active, so a screen that is
     * not playing still shows the banner.
     */
    public final void hideButtonsPane() {
        if (this.buttonsPane.getVisibility() == View.VISIBLE) {
            LinearLayout numericPad = this.parentalNumericPad;
            if (numericPad != null) {
                numericPad.setVisibility(View.GONE);
            }
            this.buttonsPane.startAnimation(this.slideOutBottomAnim);
            this.buttonsPane.setVisibility(View.GONE);
            if (this.fullscreenActive && !this.player.isActivelyPlaying()) {
                showChannelBanner(true);
            }
        }
    }

    /**
     * With tuneNow, tuneChannelByNumber does the tuning and then calls back here with false, and
     * that second call does the hiding.
     */
    public final void hideChannelNumber(boolean tuneNow) {
        if (this.channelDisplay.getVisibility() == View.VISIBLE) {
            if (tuneNow) {
                tuneChannelByNumber();
                return;
            }
            this.channelDisplay.startAnimation(this.fadeOutAnim);
            this.channelDisplay.setVisibility(View.GONE);
            // Cancels the pending auto-hide so it does not fire again for a number that is already
            // dismissed.
            this.uiHandler.removeCallbacks(this.hideChannelNumberRunnable);
            // The buttons reappear only if there is no item or the item is radio.
            if (this.player.getCurrentItem() == null || this.player.isCurrentItemRadio()) {
                // showButtonsPane slides the EPG container in and saves any buttons pane for
                // hideEpg.
                showButtonsPane();
            }
        }
    }

    /**
     * Whenever the pager is showing, channelSwitching and the hide timer are cleared. The pager
     * itself is hidden only when forced or while playback is active, so otherwise the banner stays
     * over a picture that is not playing.
     */
    public final void hideChannelPager(boolean force) {
        View pagerContainer = this.channelPagerContainer;
        if (pagerContainer != null && pagerContainer.getVisibility() == View.VISIBLE) {
            this.channelSwitching = false;
            this.uiHandler.removeCallbacks(this.hideButtonsRunnable);
            if (force || this.player.isActivelyPlaying()) {
                this.channelPagerContainer.startAnimation(this.slideOutBottomAnim);
                this.channelPagerContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tells the child EpgFragment it is being hidden before the container goes. With
     * restoreButtons and a pane saved by showButtonsPane, that pane and its focus come back;
     * otherwise the banner is shown when nothing plays. The saved references are cleared whenever
     * the EPG was visible, so a later hide cannot restore a stale pane.
     */
    public final void hideEpg(boolean restoreButtons) {
        if (this.epgContainer.getVisibility() == View.VISIBLE) {
            EpgFragment epgFragment = (EpgFragment) getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
            if (epgFragment != null) {
                epgFragment.onHidden();
            }
            // Restores the resume item when the current one is radio or absent.
            if (this.player.isCurrentItemRadio() || this.player.currentItem.get() == null) {
                this.player.restoreLastItem();
            }
            this.epgContainer.startAnimation(this.slideOutBottomAnim);
            this.epgContainer.setVisibility(View.GONE);
            if (this.fullscreenActive) {
                View savedButtons = this.savedButtonsPane;
                if (savedButtons == null || !restoreButtons) {
                    if (!this.player.isActivelyPlaying()) {
                        showChannelBanner(true);
                    }
                } else {
                    savedButtons.startAnimation(this.fadeInAnim);
                    this.savedButtonsPane.setVisibility(View.VISIBLE);
                    View focus = this.savedFocus;
                    if (focus != null) {
                        focus.requestFocus();
                    }
                }
                View parentalPane = this.parentalControlPane;
                if (parentalPane != null) {
                    parentalPane.startAnimation(this.fadeInAnim);
                    this.parentalControlPane.setVisibility(View.VISIBLE);
                }
            }
            this.savedButtonsPane = null;
            this.savedFocus = null;
        }
    }

    /**
     * Unregisters the menu clock and stops the hash poll before the animation starts. openMenu
     * pointed the PIN digit, pad and blocked-label fields at the menu's views; here they are
     * pointed back at parentalControlPane's views when that pane exists, and its countdown
     * restarts on that pane's label. The menu view is not removed here; MenuCloseListener posts
     * the follow-up when the slide-out ends.
     */
    public final void closeMenu() {
        this.host.authenticator.stopHashPoll();
        ViewGroup menu = this.menuPane;
        if (menu != null) {
            TextView clock = (TextView) menu.findViewById(R.id.menuHeaderClock);
            synchronized (this.clockViews) {
                this.clockViews.remove(clock);
            }
            // Restores the action that openMenu parked, so a PIN prompt that was open before the
            // menu continues afterwards.
            this.pendingAction = this.savedPendingAction;
            this.savedPendingAction = null;
            ViewGroup parentalPane = this.parentalControlPane;
            if (parentalPane != null) {
                this.parentalDigit1 = (TextView) parentalPane.findViewById(R.id.parentalControlDigit1);
                this.parentalDigit2 = (TextView) this.parentalControlPane.findViewById(R.id.parentalControlDigit2);
                this.parentalDigit3 = (TextView) this.parentalControlPane.findViewById(R.id.parentalControlDigit3);
                this.parentalDigit4 = (TextView) this.parentalControlPane.findViewById(R.id.parentalControlDigit4);
                this.parentalNumericPad = (LinearLayout) this.parentalControlPane.findViewById(R.id.parentalControlNumericPad);
                this.parentalBlockedLabel = (TextView) this.parentalControlPane.findViewById(R.id.parentalControlBlocked);
                this.parentalBlockedLabel.post(this.parentalCountdown);
            }
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
            animation.setAnimationListener(new MenuCloseListener());
            this.menuPane.startAnimation(animation);
            // Only in fullscreen and when openMenu received a focus view: the buttons pane, the
            // parental pane and its numeric pad reappear, matching what openMenu hid.
            if (this.fullscreenActive && this.pendingFocusView != null) {
                this.buttonsPane.startAnimation(this.fadeInAnim);
                this.buttonsPane.setVisibility(View.VISIBLE);
                this.pendingFocusView.requestFocus();
                ViewGroup overlayPane = this.parentalControlPane;
                if (overlayPane != null) {
                    overlayPane.startAnimation(this.fadeInAnim);
                    this.parentalControlPane.setVisibility(View.VISIBLE);
                }
                LinearLayout numericPad = this.parentalNumericPad;
                if (numericPad != null) {
                    numericPad.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Tears down the overlay PIN pane. It clears typed digits, rebinds the pager holders, detaches
     * the view and nulls the pane and pad fields, so showActionButtons shows the channel strips
     * again. pendingAction survives only while the menu holds a saved one, and a visible buttons
     * pane is hidden.
     */
    public final void removeParentalPane() {
        if (this.parentalControlPane != null) {
            this.pinBuffer.setLength(0);
            this.pagerAdapter.bindHolders();
            this.rootLayout.removeView(this.parentalControlPane);
            this.parentalControlPane = null;
            this.parentalNumericPad = null;
            if (this.savedPendingAction == null) {
                this.pendingAction = null;
            }
            this.savedPendingAction = null;
            if (this.buttonsPane.getVisibility() == View.VISIBLE) {
                hideButtonsPane();
            }
        }
    }

    /**
     * Works in two stages. If the pane is visible, it is animated out and hidden, and
     * RecordingListCloseListener posts the follow-up. If it is already hidden, the view is removed
     * and every recording list field is nulled. With restoreButtons in fullscreen, the buttons
     * pane returns with focus on its recordings button, along with the parental pane if there is
     * one.
     */
    public final void closeRecordingList(boolean restoreButtons) {
        if (this.recordingPane != null) {
            // This flag stops scrollRecordingTo from moving focus while the list closes. It is
            // cleared only in the teardown branch below.
            this.recordingListScrolling = true;
            TextView clock = (TextView) this.recordingPane.findViewById(R.id.recordingListClock);
            synchronized (this.clockViews) {
                this.clockViews.remove(clock);
            }
            if (this.recordingPane.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out_bottom);
                animation.setAnimationListener(new RecordingListCloseListener());
                this.recordingPane.startAnimation(animation);
                this.recordingPane.setVisibility(View.GONE);
                if (this.fullscreenActive && restoreButtons) {
                    this.buttonsPane.startAnimation(this.fadeInAnim);
                    this.buttonsPane.setVisibility(View.VISIBLE);
                    this.buttonsPane.findViewById(R.id.buttonsPaneRecordings).requestFocus();
                    ViewGroup parentalPane = this.parentalControlPane;
                    if (parentalPane != null) {
                        parentalPane.startAnimation(this.fadeInAnim);
                        this.parentalControlPane.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                return;
            }
            this.rootLayout.removeView(this.recordingPane);
            this.recordingGridAdapter = null;
            this.recordingChannelAdapter = null;
            this.recordingPane = null;
            this.recordingChannelList = null;
            this.recordingGrid = null;
            this.recordingGridManager = null;
            this.recordingListScrolling = false;
        }
    }

    /**
     * Acts only when the pane exists and is visible. The view and the reminderPane field stay in
     * place here, and ReminderCloseListener posts the follow-up when the slide ends.
     */
    public final void hideReminders() {
        LinearLayout reminders = this.reminderPane;
        if (reminders != null && reminders.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_up);
            animation.setAnimationListener(new ReminderCloseListener());
            this.reminderPane.startAnimation(animation);
            this.reminderPane.setVisibility(View.GONE);
        }
    }

    /**
     * In fullscreen with restoreOverlay, the banner reopens when showSynopsis found the pager on
     * another channel; otherwise the overlay it hid returns with the focus from then. Without
     * either, the banner appears only when no panel is visible and playback is not active. The
     * parental pane always returns in fullscreen.
     */
    public final void closeSynopsis(boolean restoreOverlay) {
        ViewGroup synopsis = this.synopsisPane;
        if (synopsis != null && synopsis.getVisibility() == View.VISIBLE) {
            TextView clock = (TextView) this.synopsisPane.findViewById(R.id.synopsisHeaderClock);
            synchronized (this.clockViews) {
                this.clockViews.remove(clock);
            }
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
            animation.setAnimationListener(new SynopsisCloseListener());
            this.synopsisPane.startAnimation(animation);
            this.synopsisPane.setVisibility(View.GONE);
            if (this.fullscreenActive) {
                if (restoreOverlay && (this.wasLiveChannelOpen || this.savedOverlay != null)) {
                    if (this.wasLiveChannelOpen) {
                        // false leaves the pager on the channel being browsed instead of moving it
                        // to the playing one.
                        showChannelBanner(false);
                    } else {
                        this.savedOverlay.setVisibility(View.VISIBLE);
                        this.savedOverlay.startAnimation(this.fadeInAnim);
                        View focus = this.focusBeforeSynopsis;
                        if (focus != null) {
                            focus.requestFocus();
                        }
                    }
                } else if (noPanelVisible() && !this.player.isActivelyPlaying()) {
                    showChannelBanner(true);
                }
                ViewGroup parentalPane = this.parentalControlPane;
                if (parentalPane != null) {
                    parentalPane.startAnimation(this.fadeInAnim);
                    this.parentalControlPane.setVisibility(View.VISIBLE);
                }
            }
            this.focusBeforeSynopsis = null;
            this.savedOverlay = null;
        }
    }

    /**
     * Stricter than noOverlayVisible, because the banner pager container and the buttons pane must
     * also be hidden. Example: with only the banner up, noOverlayVisible is true but this returns
     * false.
     */
    public final boolean noPanelVisible() {
        if (noOverlayVisible()) {
            View pagerContainer = this.channelPagerContainer;
            if ((pagerContainer == null || pagerContainer.getVisibility() != View.VISIBLE) && this.buttonsPane.getVisibility() != View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when none of the EPG, synopsis, reminders, recordings list or menu is visible. Panes
     * that were never created count as hidden.
     */
    public final boolean noOverlayVisible() {
        if (this.epgContainer.getVisibility() == View.VISIBLE) {
            return false;
        }
        ViewGroup synopsis = this.synopsisPane;
        if (synopsis != null && synopsis.getVisibility() == View.VISIBLE) {
            return false;
        }
        LinearLayout reminders = this.reminderPane;
        if (reminders != null && reminders.getVisibility() == View.VISIBLE) {
            return false;
        }
        ViewGroup recordings = this.recordingPane;
        if (recordings != null && recordings.getVisibility() == View.VISIBLE) {
            return false;
        }
        ViewGroup menu = this.menuPane;
        return menu == null || menu.getVisibility() != View.VISIBLE;
    }

    /**
     * Returns false for an empty favourites list so that onNavigationKey can fall back to the
     * last-watched strip.
     */
    public final boolean focusFavoritesList() {
        WatchingAdapter adapter = this.favoritesAdapter;
        if (adapter.favorites.size() <= 0) {
            return false;
        }
        // With position 0 scrolled out, the strip gives focus to its first shown item.
        (adapter.firstItemView != null ? adapter.firstItemView : this.favoritesGrid).requestFocus();
        return true;
    }

    /**
     * Returns false for an empty last-watched list so that onNavigationKey can fall back to the
     * favourites strip.
     */
    public final boolean focusLastWatchedList() {
        PlainWatchingAdapter adapter = this.lastWatchedAdapter;
        if (adapter.channels.size() <= 0) {
            return false;
        }
        // With position 0 scrolled out, the strip gives focus to its first shown item.
        (adapter.firstItemView != null ? adapter.firstItemView : this.lastWatchedGrid).requestFocus();
        return true;
    }

    /**
     * Points the recordings list header at channel, where null stands for the continue-watching
     * row. With scroll, the channel row is scrolled into place. Without it,
     * hideRecordingListRunnable is reposted 1000 ms ahead and any earlier posting is cancelled. A
     * closed list makes the call a no-op.
     */
    public final void updateRecordingChannel(Channel channel, boolean scroll) {
        int rowOffset;
        if (this.recordingPane == null) {
            return;
        }
        this.currentChannel = channel;
        if (scroll) {
            // Row positions are half the adapter count plus the channel's list index plus one. A
            // null channel maps to offset 0. For example, getItemCount() = 100 and a channel at index 4 gives
            // 50 + 5 = 55.
            int half = this.recordingChannelAdapter.getItemCount() / 2;
            if (channel == null) {
                rowOffset = 0;
            } else {
                // indexOf gives −1 for a channel that is not in the list, so such a channel also
                // maps to offset 0, the same row as null.
                rowOffset = this.recordingChannelAdapter.channels.indexOf(channel) + 1;
            }
            scrollToChannel(half + rowOffset);
        } else {
            this.uiHandler.removeCallbacks(this.hideRecordingListRunnable);
            this.uiHandler.postDelayed(this.hideRecordingListRunnable, 1000L);
        }
        if (channel == null) {
            ((ImageView) this.recordingPane.findViewById(R.id.recordingListChannelLogo)).setImageResource(R.drawable.icon_start_over_black);
            ((TextView) this.recordingPane.findViewById(R.id.recordingListChannelName)).setText(getString(R.string.continue_watching));
            return;
        }
        ((TextView) this.recordingPane.findViewById(R.id.recordingListChannelName)).setText(String.format("%s %s", channel.number, channel.name));
        String logoUrl = channel.logoUrl;
        if (logoUrl != null) {
            // A remote logo loads through Glide; a channel with no URL gets the bundled
            // icon_channel bitmap. The same rule is used for logos in showSynopsis, showReminder
            // and showChannelBanner.
            Glide.with(getContext()).load(logoUrl).into((ImageView) this.recordingPane.findViewById(R.id.recordingListChannelLogo));
        } else {
            ((ImageView) this.recordingPane.findViewById(R.id.recordingListChannelLogo)).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_channel));
        }
    }

    /**
     * Builds the screen in one pass. It loads the four shared animations, inflates fragment_video,
     * swaps a fresh EpgFragment into the EPG container through the child fragment manager, wires
     * the channel strips, buttons, banner pager and recording controls, and creates the
     * MediaPlayer on the PlayerView. It then registers as a ChannelLoader listener, posts
     * ScreenUpdateTask 7 and applies the host's current UI mode. Fields that other methods read
     * without null checks, such as buttonsPane, epgContainer and player, are set here.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.fadeInAnim = AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in);
        this.fadeOutAnim = AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_out);
        this.slideInBottomAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_bottom);
        this.slideOutBottomAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out_bottom);
        this.rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_video, container, false);
        this.mediaMessage = (TextView) this.rootLayout.findViewById(R.id.mediaMessage);
        this.timeDisplay = (TextView) this.rootLayout.findViewById(R.id.timeDisplay);
        this.channelDisplay = (TextView) this.rootLayout.findViewById(R.id.channelDisplay);
        this.infoMessage = (TextView) this.rootLayout.findViewById(R.id.infoMessage);
        this.bufferingIndicator = (ProgressBar) this.rootLayout.findViewById(R.id.buffering);
        this.channelPagerContainer = (RelativeLayout) this.rootLayout.findViewById(R.id.channelPagerContainer);
        this.channelPager = (ViewPager) this.rootLayout.findViewById(R.id.channelPager);
        // recordingOverlayPane is the transport overlay in the banner area, whose view id is
        // recordingPane. It is a different view from the recordingPane field, which holds the
        // inflated recordings list.
        this.recordingOverlayPane = (ViewGroup) this.rootLayout.findViewById(R.id.recordingPane);
        this.audioInfo = (TextView) this.rootLayout.findViewById(R.id.infoAudio);
        this.subtitleInfo = (TextView) this.rootLayout.findViewById(R.id.infoSubtitle);
        this.infoTextView = (TextView) this.rootLayout.findViewById(R.id.infoVideo);
        this.epgContainer = (FrameLayout) this.rootLayout.findViewById(R.id.fragmentEpgContainer);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentFactory factory = fragmentManager.getFragmentFactory();
        ClassLoader classLoader = requireActivity().getClassLoader();
        // replace rather than add, so re-creating the view does not stack a second EpgFragment in
        // the container. commit is asynchronous, so findFragmentById may not see the new fragment
        // until the transaction has run.
        transaction.replace(R.id.fragmentEpgContainer, factory.instantiate(classLoader, EpgFragment.class.getName()), null);
        transaction.commit();
        this.lastWatchedGrid = (RecyclerView) this.rootLayout.findViewById(R.id.channelLastWatchedGrid);
        TextView lastWatchedName = (TextView) this.rootLayout.findViewById(R.id.buttonsPaneChannelName);
        TextView lastWatchedMessage = (TextView) this.rootLayout.findViewById(R.id.buttonsPaneChannelMessage);
        // Both channel strips write into the same name and message TextViews of the buttons pane,
        // so whichever strip has focus fills them.
        this.lastWatchedAdapter = new PlainWatchingAdapter(this, lastWatchedName, lastWatchedMessage);
        this.lastWatchedGrid.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
        this.lastWatchedGrid.setAdapter(this.lastWatchedAdapter);
        this.lastWatchedGrid.setOnTouchListener(new TouchDispatcher(0, this));
        this.favoritesGrid = (RecyclerView) this.rootLayout.findViewById(R.id.channelFavoritesGrid);
        TextView favoritesName = (TextView) this.rootLayout.findViewById(R.id.buttonsPaneChannelName);
        TextView favoritesMessage = (TextView) this.rootLayout.findViewById(R.id.buttonsPaneChannelMessage);
        this.favoritesAdapter = new WatchingAdapter(this, favoritesName, favoritesMessage);
        this.favoritesGrid.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
        this.favoritesGrid.setAdapter(this.favoritesAdapter);
        this.favoritesGrid.setOnTouchListener(new FavoritesTouchListener(this));
        this.buttonsPane = (LinearLayout) this.rootLayout.findViewById(R.id.buttonsPane);
        AppHelpers.setMenuClickListener(this, 25, this.buttonsPane.findViewById(R.id.buttonsPaneBack));
        this.buttonsPane.findViewById(R.id.buttonsPaneBack).setOnKeyListener(new FragmentKeyListener(8, this));
        AppHelpers.setMenuClickListener2(this, 27, this.buttonsPane.findViewById(R.id.buttonsPaneSynopsis));
        this.buttonsPane.findViewById(R.id.buttonsPaneSynopsis).setOnKeyListener(new FragmentKeyListener(9, this));
        AppHelpers.setMenuClickListener2(this, 28, this.buttonsPane.findViewById(R.id.buttonsPaneGuide));
        this.buttonsPane.findViewById(R.id.buttonsPaneGuide).setOnKeyListener(new FragmentKeyListener(10, this));
        AppHelpers.setMenuClickListener2(this, 29, this.buttonsPane.findViewById(R.id.buttonsPaneAudio));
        this.buttonsPane.findViewById(R.id.buttonsPaneAudio).setOnKeyListener(new FragmentKeyListener(11, this));
        AppHelpers.setMenuClickListener2(this, 17, this.buttonsPane.findViewById(R.id.buttonsPaneSubtitle));
        this.buttonsPane.findViewById(R.id.buttonsPaneSubtitle).setOnKeyListener(new FragmentKeyListener(3, this));
        AppHelpers.setMenuClickListener2(this, 18, this.buttonsPane.findViewById(R.id.buttonsPaneStartOver));
        this.buttonsPane.findViewById(R.id.buttonsPaneStartOver).setOnKeyListener(new FragmentKeyListener(4, this));
        AppHelpers.setMenuClickListener2(this, 19, this.buttonsPane.findViewById(R.id.buttonsPaneRecordings));
        this.buttonsPane.findViewById(R.id.buttonsPaneRecordings).setOnKeyListener(new FragmentKeyListener(5, this));
        AppHelpers.setMenuClickListener2(this, 20, this.buttonsPane.findViewById(R.id.buttonsPaneFavorites));
        this.buttonsPane.findViewById(R.id.buttonsPaneFavorites).setOnKeyListener(new FragmentKeyListener(6, this));
        AppHelpers.setMenuClickListener2(this, 21, this.buttonsPane.findViewById(R.id.buttonsPaneMessages));
        this.buttonsPane.findViewById(R.id.buttonsPaneMessages).setOnKeyListener(new FragmentKeyListener(7, this));
        AppHelpers.setMenuClickListener(this, 20, this.buttonsPane.findViewById(R.id.buttonsPaneMenu));
        this.buttonsPane.findViewById(R.id.buttonsPaneMenu).setOnKeyListener(new NavigationKeyListener(5, this));
        AppHelpers.setMenuClickListener(this, 21, this.rootLayout.findViewById(R.id.channelPagerAudioPane));
        this.rootLayout.findViewById(R.id.channelPagerSubtitlePane).setOnClickListener(new MenuClickListener2(this, 22));
        // The pager adapter is kept in pagerAdapter because switchToChannel, openCurrentProgram
        // and showSynopsis read its channel list and count directly.
        EpgPagerAdapter adapter = this.pagerAdapter = new EpgPagerAdapter(this);
        this.channelPager.setAdapter(adapter);
        this.channelPager.addOnPageChangeListener(this);
        this.channelPager.setCurrentItem(this.currentPage, false);
        AppHelpers.setMenuClickListener(this, 22, this.rootLayout.findViewById(R.id.showButtonsPane));
        AppHelpers.setMenuClickListener2(this, 23, this.rootLayout.findViewById(R.id.recordPause));
        AppHelpers.setMenuClickListener(this, 23, this.rootLayout.findViewById(R.id.recordStepBackward));
        AppHelpers.setMenuClickListener2(this, 24, this.rootLayout.findViewById(R.id.recordNext));
        AppHelpers.setMenuClickListener(this, 24, this.rootLayout.findViewById(R.id.recordRewind));
        AppHelpers.setMenuClickListener2(this, 25, this.rootLayout.findViewById(R.id.recordForward));
        ((SeekBar) this.recordingOverlayPane.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBarListener(this));
        PlayerView playerView = (PlayerView) this.rootLayout.findViewById(R.id.videoSurface);
        // The player is created on the found PlayerView. Touch and click handling for the picture
        // is attached only when the PlayerView exposes a video surface view.
        this.player = new MediaPlayer(this, playerView);
        View videoSurfaceView = playerView.getVideoSurfaceView();
        if (videoSurfaceView != null) {
            Context context = getContext();
            videoSurfaceView.setOnTouchListener(new KeyNavigator(this, context));
            videoSurfaceView.setOnClickListener(new MenuClickListener2(this, 26));
        }
        playerView.setFocusable(false);
        // The banner area starts in recording mode when the player already holds a RecordingItem
        // and in channel-pager mode otherwise; showChannelBanner later switches between the two by
        // the same test.
        if (this.player.currentItem.get() instanceof RecordingItem) {
            this.recordingOverlayPane.setVisibility(View.VISIBLE);
            this.channelPager.setVisibility(View.GONE);
        } else {
            this.recordingOverlayPane.setVisibility(View.GONE);
            this.channelPager.setVisibility(View.VISIBLE);
        }
        this.host.channelLoader.addListener(this);
        this.uiHandler.post(new ScreenUpdateTask(this, 7));
        this.actionHandler = new ActionHandler(this);
        this.reminderStore = new ReminderStore(this);
        PlayerHostActivity appHost = this.host;
        Authenticator.UiMode uiMode;
        // uiMode is read under its own lock and applied outside it, so setScreenMode does not run
        // while that lock is held.
        synchronized (appHost.uiMode) {
            uiMode = appHost.uiMode.get();
        }
        setScreenMode(uiMode);
        return this.rootLayout;
    }

    /**
     * Undoes onCreateView. It cancels toasts and removes the EPG child with
     * commitAllowingStateLoss, which is permitted even after state has been saved. It unregisters
     * listeners, releases the ExoPlayer and media session, and drops adapter, store, handler and
     * label references.
     */
    @Override
    public final void onDestroyView() {
        Toast channelToast = this.channelToast;
        if (channelToast != null) {
            channelToast.cancel();
        }
        Toast menuToast = this.menuToast;
        if (menuToast != null) {
            menuToast.cancel();
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment epgFragment = fragmentManager.findFragmentById(R.id.fragmentEpgContainer);
        if (epgFragment != null && !epgFragment.isDetached()) {
            transaction.remove(epgFragment);
        }
        transaction.commitAllowingStateLoss();
        this.host.channelLoader.removeListener(this);
        Context context = getContext();
        if (context != null) {
            InputMethodManager inputMethodManager = null;
            try {
                inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            } catch (Throwable ignored) {
            }
            if (inputMethodManager != null) {
                // Release views the input method manager still holds for this context
                for (Field field : inputMethodManager.getClass().getDeclaredFields()) {
                    // Each field is tried on its own, so a failure on one, such as a refused
                    // access change, still lets the remaining fields be checked.
                    try {
                        if (!field.isAccessible()) {
                            field.setAccessible(true);
                        }
                        Object value = field.get(inputMethodManager);
                        if ((value instanceof View) && ((View) value).getContext() == context) {
                            field.set(inputMethodManager, null);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        MediaPlayer mediaPlayer = this.player;
        // The player is detached from the view before it is released, so the view no longer refers
        // to a released player.
        mediaPlayer.playerView.setPlayer(null);
        mediaPlayer.exoPlayer.release();
        mediaPlayer.mediaSession.release();
        mediaPlayer.playerCallback = null;
        // From here on player is null, and onClockTick checks it for that reason.
        this.player = null;
        this.actionHandler.listener = null;
        this.actionHandler = null;
        ReminderStore reminderStore = this.reminderStore;
        reminderStore.listener = null;
        reminderStore.close();
        this.reminderStore = null;
        this.channelPager.removeOnPageChangeListener(this);
        PlainWatchingAdapter adapter = this.lastWatchedAdapter;
        adapter.epgManager.removeListener(adapter);
        adapter.channels.clear();
        adapter.host = null;
        adapter.titleView = null;
        adapter.subtitleView = null;
        adapter.epgManager = null;
        this.host.channelLoader.removeListener(this.favoritesAdapter);
        EpgPagerAdapter pager = this.pagerAdapter;
        pager.host.host.channelLoader.removeListener(pager);
        this.clockViews.clear();
        // A pending parental countdown does nothing once the label reference is null.
        this.parentalBlockedLabel = null;
        // Drops every posted task and delayed hide still queued on uiHandler, so none of them runs
        // against the fields nulled above.
        this.uiHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Turns off automatic playback and clears the parental unlocked flag every time the fragment
     * stops.
     */
    @Override
    public final void onStop() {
        super.onStop();
        this.player.setAutoPlayEnabled(false);
        this.host.parentalControl.unlocked = false;
    }

    /**
     * Updates the clock and all header clocks at once rather than waiting for the next tick, then
     * refreshes the player's playback state.
     */
    @Override
    public final void onStart() {
        super.onStart();
        onClockTick();
        this.player.refreshPlaybackState();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Ordinal 0 strips the buttons pane down: messages, the last-watched strip and the
     * buttonsPaneUi group are hidden, focus wraps directly between back and subtitle, and the
     * recordings list and menu are closed. Ordinal 1 shows those parts again, refreshes the
     * message count and restores the focus chain through the menu button. Any other ordinal
     * changes nothing.
     */
    @Override
    public final void setScreenMode(Authenticator.UiMode uiMode) {
        int ordinal = uiMode.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                return;
            }
            updateMessageCount();
            this.rootLayout.findViewById(R.id.channelLastWatchedContainer).setVisibility(View.VISIBLE);
            this.rootLayout.findViewById(R.id.buttonsPaneUi).setVisibility(View.VISIBLE);
            this.rootLayout.findViewById(R.id.buttonsPaneBack).setNextFocusLeftId(R.id.buttonsPaneMenu);
            this.rootLayout.findViewById(R.id.buttonsPaneSubtitle).setNextFocusRightId(View.NO_ID);
            return;
        }
        this.buttonsPane.findViewById(R.id.buttonsPaneMessages).setVisibility(View.GONE);
        this.rootLayout.findViewById(R.id.channelLastWatchedContainer).setVisibility(View.GONE);
        this.rootLayout.findViewById(R.id.buttonsPaneUi).setVisibility(View.GONE);
        this.rootLayout.findViewById(R.id.buttonsPaneBack).setNextFocusLeftId(R.id.buttonsPaneSubtitle);
        this.rootLayout.findViewById(R.id.buttonsPaneSubtitle).setNextFocusRightId(R.id.buttonsPaneBack);
        closeRecordingList(true);
        closeMenu();
    }

    @Override
    public final void setLoading(boolean loading) {
        this.uiHandler.post(new LoadingStateUpdater(0, this, loading));
    }

    @Override
    public final void onChannelChanged(Channel channel) {
        this.uiHandler.post(new SwitchTask(this, 13, channel));
    }

    /**
     * The current item is kept when it still exists in either list, and a channel missing from
     * both counts as no item. Only then is a start item picked and SwitchTask 10 posted; an item
     * that survives keeps playing untouched.
     */
    @Override
    public final void onChannelsLoaded(ArrayList channels, ArrayList specialChannels, ArrayList categories) {
        PlayerHost currentItem = this.player.getCurrentItem();
        if ((currentItem instanceof Channel) && !channels.contains(currentItem) && !specialChannels.contains(currentItem)) {
            currentItem = null;
        }
        if (currentItem == null) {
            // Fallback order for the start item: lookup by host.getStartChannelId() when positive,
            // then channel "000", then the saved lastChannel, then the lowest-numbered channel.
            if (this.host.getStartChannelId() > 0) {
                PlayerHostActivity appHost = this.host;
                currentItem = appHost.channelLoader.getChannelById(appHost.getStartChannelId());
            }
            if (currentItem == null) {
                currentItem = this.host.channelLoader.regularChannels.get("000");
                // The saved lastChannel replaces "000" when "000" is missing or the host stopped
                // less than 3600000 ms (one hour) ago. Example: a stop ten minutes ago with
                // lastChannel "012" picks "012" even when "000" exists, and a lastChannel no
                // longer in the map leaves null, which falls through to the next step.
                if (currentItem == null || System.currentTimeMillis() - this.host.stoppedAt < 3600000L) {
                    String lastChannel = this.settings.getString("Setup", "lastChannel", null);
                    if (lastChannel != null) {
                        currentItem = this.host.channelLoader.regularChannels.get(lastChannel);
                    }
                }
            }
            if (currentItem == null) {
                // An empty map leaves currentItem null, and SwitchTask 10 is then posted with
                // null.
                Map.Entry<String, Channel> firstEntry = this.host.channelLoader.regularChannels.firstEntry();
                currentItem = firstEntry != null ? firstEntry.getValue() : null;
            }
            this.uiHandler.post(new SwitchTask(this, 10, currentItem));
        }
    }

    @Override
    public final void hideParentalBlock() {
        this.uiHandler.post(new ScreenUpdateTask(this, 5));
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Only dragging the pager marks a switch in progress. Other states leave the flag as is.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            this.channelSwitching = true;
        }
    }

    /**
     * While the banner pager is visible over a channel, the channel on the selected page replaces
     * the playing one, so the opened program belongs to the channel being browsed. Items that are
     * neither channels nor recordings open nothing.
     */
    public final void openCurrentProgram() {
        PlayerHost playerHost = this.player.getCurrentItem();
        if (playerHost == null || (playerHost instanceof Channel)) {
            ViewGroup pagerContainer = this.channelPagerContainer;
            if (pagerContainer != null && pagerContainer.getVisibility() == View.VISIBLE) {
                playerHost = this.pagerAdapter.getChannel(this.currentPage);
            }
        }
        if (playerHost != null) {
            if (playerHost instanceof Channel) {
                this.actionHandler.open(((Channel) playerHost).getCurrentProgram());
            } else if (playerHost instanceof RecordingItem) {
                this.actionHandler.open((RecordingItem) playerHost);
            }
        }
    }

    /**
     * Fills and shows the synopsis pane for one program, inflating it once and reusing it on later
     * calls. Before showing it, the PIN pane, channel number and banner are hidden. On first
     * opening, the focus and whichever overlay was up are saved for closeSynopsis. Title and
     * description change to the restricted string, and the artwork is not loaded, when parental
     * control does not allow the program.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public final void showSynopsis(SynopsisItem synopsisItem) {
        // Returns without showing anything while isDetached() is true.
        if (isDetached()) {
            return;
        }
        boolean allowed = this.host.parentalControl.isAllowed(synopsisItem.program);
        this.wasLiveChannelOpen = false;
        // Detects browsing: the pager shows a channel that is not the one playing.
        if (this.channelPagerContainer.getVisibility() == View.VISIBLE) {
            Channel pageChannel = this.pagerAdapter.getChannel(this.currentPage);
            if (pageChannel != null && !pageChannel.equals(this.player.getCurrentItem())) {
                this.wasLiveChannelOpen = true;
            }
        }
        ViewGroup parentalPane = this.parentalControlPane;
        if (parentalPane != null && parentalPane.getVisibility() == View.VISIBLE) {
            this.parentalControlPane.startAnimation(this.fadeOutAnim);
            this.parentalControlPane.setVisibility(View.GONE);
        }
        hideChannelNumber(false);
        hideChannelPager(true);
        ViewGroup existingPane = this.synopsisPane;
        // Saves state only when the pane is not already up, so refilling an open synopsis keeps
        // the original overlay and focus.
        if (existingPane == null || existingPane.getVisibility() != View.VISIBLE) {
            this.focusBeforeSynopsis = this.rootLayout.findFocus();
            ViewGroup recordings = this.recordingPane;
            if (recordings != null && recordings.getVisibility() == View.VISIBLE) {
                this.savedOverlay = this.recordingPane;
            } else if (this.epgContainer.getVisibility() == View.VISIBLE) {
                this.savedOverlay = this.epgContainer;
            } else if (this.buttonsPane.getVisibility() == View.VISIBLE) {
                this.savedOverlay = this.buttonsPane;
            } else {
                this.savedOverlay = null;
            }
            ViewGroup overlay = this.savedOverlay;
            if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                this.savedOverlay.startAnimation(this.fadeOutAnim);
                this.savedOverlay.setVisibility(View.GONE);
            }
        }
        int paneCreated;
        if (this.synopsisPane == null) {
            this.synopsisPane = (ViewGroup) getLayoutInflater().inflate(R.layout.container_synopsis, this.rootLayout, false);
            // Touch gestures on the pane go to the same handlers as the forward, next, previous
            // and rewind keys.
            this.synopsisPane.setOnTouchListener(new NavigationHandler(getContext()) {
                @Override
                public final boolean onForward() {
                    return PlayerFragment.this.onFastForwardKey();
                }

                @Override
                public final boolean onNext() {
                    return PlayerFragment.this.onNextKey();
                }

                @Override
                public final boolean onPrevious() {
                    return PlayerFragment.this.onPreviousKey();
                }

                @Override
                public final boolean onRewind() {
                    return PlayerFragment.this.onRewindKey();
                }
            });
            this.synopsisPane.setVisibility(View.GONE);
            this.synopsisPane.findViewById(R.id.windowClose).setOnClickListener(new ClickDispatcher(this, 6));
            // The directional control's selected state is what onRewindKey, onFastForwardKey,
            // onPreviousKey and onNextKey check before stepping through channels and programs
            // inside the synopsis.
            this.synopsisPane.findViewById(R.id.synopsisDirectionalControl).setOnClickListener(new ToggleSelectedClickListener());
            this.rootLayout.addView(this.synopsisPane);
            this.synopsisPane.findViewById(R.id.synopsisPlay).setOnClickListener(new ClickDispatcher(this, 7));
            ((TextView) this.synopsisPane.findViewById(R.id.synopsisHeaderClock)).setText(this.clockText);
            // Clock views are added under the clockViews lock because onClockTick iterates the
            // list under the same lock.
            synchronized (this.clockViews) {
                this.clockViews.add((TextView) this.synopsisPane.findViewById(R.id.synopsisHeaderClock));
                paneCreated = 1;
            }
        } else {
            paneCreated = 0;
        }
        this.synopsisPane.setTag(synopsisItem);
        TextView headerView = (TextView) this.synopsisPane.findViewById(R.id.headerTitle);
        TextView typeView = (TextView) this.synopsisPane.findViewById(R.id.programType);
        ImageView logoView = (ImageView) this.synopsisPane.findViewById(R.id.channelLogo);
        ProgressBar progressBar = (ProgressBar) this.synopsisPane.findViewById(R.id.synopsisProgressBar);
        ImageView iconView = (ImageView) this.synopsisPane.findViewById(R.id.synopsisIcon);
        ImageView channelIconView = (ImageView) this.synopsisPane.findViewById(R.id.synopsisChannelIcon);
        TextView titleView = (TextView) this.synopsisPane.findViewById(R.id.title);
        TextView dateView = (TextView) this.synopsisPane.findViewById(R.id.date);
        TextView timeView = (TextView) this.synopsisPane.findViewById(R.id.time);
        TextView categoryView = (TextView) this.synopsisPane.findViewById(R.id.category);
        TextView synopsisView = (TextView) this.synopsisPane.findViewById(R.id.synopsis);
        TextView actorsLabel = (TextView) this.synopsisPane.findViewById(R.id.label_actors);
        TextView actorsView = (TextView) this.synopsisPane.findViewById(R.id.actors);
        TextView directorLabel = (TextView) this.synopsisPane.findViewById(R.id.label_director);
        TextView directorView = (TextView) this.synopsisPane.findViewById(R.id.director);
        TextView countryView = (TextView) this.synopsisPane.findViewById(R.id.country);
        TextView yearView = (TextView) this.synopsisPane.findViewById(R.id.year);
        ImageView ageView = (ImageView) this.synopsisPane.findViewById(R.id.age);
        Channel channel = synopsisItem.program.channel;
        headerView.setText(String.format("%s %s", channel.number, channel.name));
        // Label rules in order: a recording; live once it has started; next when it starts exactly
        // at the channel's next program; later on when it starts before 23:59:59.999 today;
        // tomorrow before the same time tomorrow; soon otherwise. Example at 20:00: a 22:00
        // program that is not the next one reads later on, and one at 01:00 the following day
        // reads tomorrow.
        if (synopsisItem.program instanceof RecordingItem) {
            typeView.setText(R.string.recording);
        } else if (synopsisItem.start <= System.currentTimeMillis()) {
            typeView.setText(R.string.live);
        } else {
            Program next = synopsisItem.program.channel.getNextProgram();
            if (next != null && next.start == synopsisItem.start) {
                typeView.setText(R.string.next);
            } else {
                Calendar startTime = Calendar.getInstance();
                startTime.setTimeInMillis(synopsisItem.start);
                Calendar endOfToday = Calendar.getInstance();
                endOfToday.set(Calendar.HOUR_OF_DAY, 23);
                endOfToday.set(Calendar.MINUTE, 59);
                endOfToday.set(Calendar.SECOND, 59);
                endOfToday.set(Calendar.MILLISECOND, 999);
                if (endOfToday.getTimeInMillis() > startTime.getTimeInMillis()) {
                    typeView.setText(R.string.later_on);
                } else {
                    Calendar endOfTomorrow = Calendar.getInstance();
                    endOfTomorrow.set(Calendar.HOUR_OF_DAY, 23);
                    endOfTomorrow.set(Calendar.MINUTE, 59);
                    endOfTomorrow.set(Calendar.SECOND, 59);
                    endOfTomorrow.set(Calendar.MILLISECOND, 999);
                    endOfTomorrow.add(Calendar.DATE, 1);
                    if (endOfTomorrow.getTimeInMillis() > startTime.getTimeInMillis()) {
                        typeView.setText(R.string.tomorrow);
                    } else {
                        typeView.setText(R.string.soon);
                    }
                }
            }
        }
        progressBar.setProgress(synopsisItem.program.getProgress());
        String logoUrl = synopsisItem.program.channel.logoUrl;
        if (logoUrl != null) {
            Glide.with(getContext()).load(logoUrl).into(logoView);
        } else {
            logoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_channel));
        }
        channelIconView.setVisibility(View.VISIBLE);
        if (logoUrl != null) {
            Glide.with(getContext()).load(logoUrl).into(channelIconView);
        } else {
            channelIconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_channel));
        }
        // The program icon is cleared first, so a restricted program or one without an icon does
        // not show the previous item's artwork. ImageLoadCallback is given channelIconView along
        // with the load.
        iconView.setImageBitmap(null);
        if (allowed && synopsisItem.iconUrl != null) {
            FragmentActivity activity = requireActivity();
            Glide.with(activity).load(synopsisItem.iconUrl).listener(new ImageLoadCallback(channelIconView)).into(iconView);
        }
        String formattedDate = DateFormats.dateFormat.format(Long.valueOf(synopsisItem.start));
        // Upper-cases only the first character of the formatted date and keeps the rest as
        // formatted.
        String date = formattedDate.substring(0, 1).toUpperCase() + formattedDate.substring(1);
        if (allowed) {
            titleView.setText(synopsisItem.title);
            synopsisView.setText(synopsisItem.description);
        } else {
            titleView.setText(R.string.program_restricted);
            synopsisView.setText(R.string.program_restricted);
        }
        dateView.setText(date);
        Format format = DateFormats.timeFormat;
        timeView.setText(String.format("%s - %s.", format.format(synopsisItem.start), format.format(synopsisItem.end)));
        // The rating picks a drawable by name, icon_rating_ followed by the lower-cased rating;
        // for example, rating "14" looks up icon_rating_14.
        ageView.setImageResource(getResources().getIdentifier("icon_rating_".concat(synopsisItem.rating.toLowerCase()), "drawable", requireContext().getPackageName()));
        // Each optional field, and for actors and director its label as well, is hidden when the
        // value is null or empty.
        categoryView.setVisibility((synopsisItem.category == null || synopsisItem.category.length() <= 0) ? View.GONE : View.VISIBLE);
        categoryView.setText(synopsisItem.category);
        yearView.setText(synopsisItem.productionYear);
        yearView.setVisibility((synopsisItem.productionYear == null || synopsisItem.productionYear.length() <= 0) ? View.GONE : View.VISIBLE);
        countryView.setText(synopsisItem.country);
        countryView.setVisibility((synopsisItem.country == null || synopsisItem.country.length() <= 0) ? View.GONE : View.VISIBLE);
        actorsLabel.setVisibility((synopsisItem.actors == null || synopsisItem.actors.length() <= 0) ? View.GONE : View.VISIBLE);
        actorsView.setVisibility((synopsisItem.actors == null || synopsisItem.actors.length() <= 0) ? View.GONE : View.VISIBLE);
        actorsView.setText(synopsisItem.actors);
        directorLabel.setVisibility((synopsisItem.director == null || synopsisItem.director.length() <= 0) ? View.GONE : View.VISIBLE);
        directorView.setVisibility((synopsisItem.director == null || synopsisItem.director.length() <= 0) ? View.GONE : View.VISIBLE);
        directorView.setText(synopsisItem.director);
        updateSynopsisPlayButton(synopsisItem);
        // Animates in only when hidden, so repeated calls just refresh the content in place.
        if (this.synopsisPane.getVisibility() != View.VISIBLE) {
            this.synopsisPane.startAnimation(this.slideInBottomAnim);
            this.synopsisPane.setVisibility(View.VISIBLE);
            this.synopsisPane.bringToFront();
        }
        if (paneCreated != 0) {
            this.synopsisPane.findViewById(R.id.synopsisPlay).requestFocus();
        }
    }

    /**
     * Acts only while the pane shows this same item, compared with equals against the pane tag. A
     * future program that is not a recording gets the reminder button, tagged delete when a
     * reminder exists for its channel id and start time and insert otherwise. Recordings and
     * programs that have already started get the watch button, tagged play.
     */
    @Override
    public final void updateSynopsisPlayButton(SynopsisItem synopsisItem) {
        ViewGroup viewGroup = this.synopsisPane;
        if (viewGroup != null && synopsisItem.equals(viewGroup.getTag())) {
            if (!(synopsisItem.program instanceof RecordingItem)) {
                if (synopsisItem.start > System.currentTimeMillis()) {
                    ((TextView) this.synopsisPane.findViewById(R.id.synopsisPlayLabel)).setText(R.string.reminder);
                    ReminderStore store = this.reminderStore;
                    boolean hasReminder = true;
                    // The store lock and the reminders map are both held while the set of reminder
                    // start times for the channel is looked up and searched.
                    synchronized (store.lock) {
                        synchronized (store.reminders) {
                            if (store.reminders.get(synopsisItem.program.channel.id) == null
                                    || !store.reminders.get(synopsisItem.program.channel.id).contains(synopsisItem.start)) {
                                hasReminder = false;
                            }
                        }
                    }
                    if (hasReminder) {
                        this.synopsisPane.findViewById(R.id.iconReminder).setVisibility(View.VISIBLE);
                        this.synopsisPane.findViewById(R.id.synopsisPlay).setTag("delete");
                        ((ImageView) this.synopsisPane.findViewById(R.id.synopsisPlayIcon)).setImageResource(R.drawable.icon_delete);
                        return;
                    }
                    this.synopsisPane.findViewById(R.id.iconReminder).setVisibility(View.GONE);
                    this.synopsisPane.findViewById(R.id.synopsisPlay).setTag("insert");
                    ((ImageView) this.synopsisPane.findViewById(R.id.synopsisPlayIcon)).setImageResource(R.drawable.icon_insert);
                    return;
                }
            }
            this.synopsisPane.findViewById(R.id.iconReminder).setVisibility(View.GONE);
            this.synopsisPane.findViewById(R.id.synopsisPlay).setTag("play");
            ((TextView) this.synopsisPane.findViewById(R.id.synopsisPlayLabel)).setText(R.string.watch);
            ((ImageView) this.synopsisPane.findViewById(R.id.synopsisPlayIcon)).setImageResource(R.drawable.icon_player_play);
        }
    }

    /**
     * Each page change restarts the 5000 ms hide timer, which keeps the banner up while the user
     * browses.
     */
    @Override
    public final void onPageSelected(int position) {
        resetHideButtonsTimer();
        this.currentPage = position;
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // Acts only once the pager has settled (offset 0) on the selected page. Example: with
        // getCount() 12, settling on page 0 or page 11 triggers the refresh.
        if (offset == 0.0F && position == this.currentPage && this.channelPager.getAdapter() != null) {
            int count = this.channelPager.getAdapter().getCount();
            // count is pre-decremented, so this tests for the last page index. Settling on either
            // edge page calls the adapter's notifyDataSetChanged().
            if (position == 0 || position == --count) {
                this.channelPager.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the messages button with the unread count only when account info is on, the mode is
     * ADVANCED and the count is above zero. Nothing here hides it; setScreenMode's ordinal 0
     * branch does that.
     */
    @SuppressLint({"DefaultLocale"})
    public final void updateMessageCount() {
        PlayerHostActivity appHost = this.host;
        Authenticator authenticator = appHost.authenticator;
        if (authenticator.showAccountInfo && authenticator.uiMode == Authenticator.UiMode.ADVANCED) {
            int unread = appHost.unreadCounter.unreadCount;
            if (unread > 0) {
                ((TextView) this.buttonsPane.findViewById(R.id.newMessageCount)).setText(String.format("%d", Integer.valueOf(unread)));
                this.buttonsPane.findViewById(R.id.buttonsPaneMessages).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Seek bar progress and the two time labels are applied on uiHandler through SeekBarUpdater.
     */
    @Override
    public final void showProgress(float progress, String startText, String endText) {
        this.uiHandler.post(new SeekBarUpdater(this, progress, startText, endText));
    }

    @Override
    public final void showDetails() {
        this.uiHandler.post(new PasswordTask(this, 10));
    }

    @Override
    public final void showVideoQuality() {
        this.uiHandler.post(new PasswordTask(this, 11));
    }

    @Override
    public final void showPlayer() {
    }

    public final void focusButtonsBack() {
        this.buttonsPane.findViewById(R.id.buttonsPaneBack).requestFocus();
    }

    /**
     * Handles only key-down events for up and down. Every other key and action returns false, so
     * the default focus search handles them.
     */
    public final boolean onNavigationKey(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            // Up goes to the channel lists when they are shown, favourites first.
            // Otherwise it goes to the numeric pad's 0 key.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (this.buttonsPane.findViewById(R.id.buttonsPaneChannelsContainer).getVisibility() == View.VISIBLE) {
                    if (!focusFavoritesList()) {
                        focusLastWatchedList();
                    }
                } else {
                    this.rootLayout.findViewById(R.id.parentalControlNumber0).requestFocus();
                }
                return true;
            }
            // Down tries last-watched first, then favourites. Both keys are consumed even
            // if nothing takes focus.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (this.buttonsPane.findViewById(R.id.buttonsPaneChannelsContainer).getVisibility() == View.VISIBLE
                        && !focusLastWatchedList()) {
                    focusFavoritesList();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the previous activation code image and tag and shows a loading message before polling
     * starts. The poll thread is created and started only if none is set, checked and set under
     * hashPollThread's lock. closeMenu and onMenuButtonClick call stopHashPoll.
     */
    public final void showNewDevicePane() {
        this.menuPane.findViewById(R.id.deviceActivationCode).setTag(null);
        ((ImageView) this.menuPane.findViewById(R.id.deviceActivationCode)).setImageBitmap(null);
        ((TextView) this.menuPane.findViewById(R.id.deviceActivationMessage)).setText(R.string.loading);
        this.menuPane.findViewById(R.id.menuPaneNewDevice).setVisibility(View.VISIBLE);
        this.menuPane.findViewById(R.id.menuButtonNewDeviceBack).requestFocus();
        this.menuPane.findViewById(R.id.menuPaneMyDevices).setVisibility(View.GONE);
        Authenticator authenticator = this.host.authenticator;
        synchronized (authenticator.hashPollThread) {
            if (authenticator.hashPollThread.get() == null) {
                authenticator.hashPollThread.set(new Authenticator.HashPollThread(authenticator));
                authenticator.hashPollThread.get().start();
            }
        }
    }

    public final boolean onMenuRightKey(KeyEvent event) {
        // Right moves focus into whichever single menu section is visible, checked in
        // this fixed order.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (this.menuPane.findViewById(R.id.menuPaneAudio).getVisibility() == View.VISIBLE) {
                this.menuPane.findViewById(R.id.menuOptionAudioDubbed).requestFocus();
                return true;
            }
            if (this.menuPane.findViewById(R.id.menuPaneSubtitle).getVisibility() == View.VISIBLE) {
                this.menuPane.findViewById(R.id.menuOptionSubtitleActive).requestFocus();
                return true;
            }
            if (this.menuPane.findViewById(R.id.menuPaneVideo).getVisibility() == View.VISIBLE) {
                this.menuPane.findViewById(R.id.menuOptionVideoAutomatic).requestFocus();
                return true;
            }
            if (this.menuPane.findViewById(R.id.menuPaneParentalControlPassword).getVisibility() == View.VISIBLE) {
                this.menuPane.findViewById(R.id.parentalControlNumber0).requestFocus();
                return true;
            }
            if (this.menuPane.findViewById(R.id.menuPaneParentalControlOptions).getVisibility() == View.VISIBLE) {
                this.menuPane.findViewById(R.id.unblockAgeL).requestFocus();
                return true;
            }
            if (this.menuPane.findViewById(R.id.menuPaneMessages).getVisibility() == View.VISIBLE) {
                this.menuPane.findViewById(R.id.messagesGrid).requestFocus();
                return true;
            }
            if (this.menuPane.findViewById(R.id.menuPaneViewMessage).getVisibility() == View.VISIBLE) {
                this.menuPane.findViewById(R.id.messageBack).requestFocus();
                return true;
            }
            if (this.menuPane.findViewById(R.id.menuPaneMyDevices).getVisibility() == View.VISIBLE) {
                this.menuPane.findViewById(R.id.myDevicesGrid).requestFocus();
                return true;
            }
            if (this.menuPane.findViewById(R.id.menuPaneMyAccount).getVisibility() == View.VISIBLE) {
                this.menuPane.findViewById(R.id.menuButtonChangePassword).requestFocus();
                return true;
            }
            if (this.menuPane.findViewById(R.id.menuPaneMyAccountChangePassword).getVisibility() == View.VISIBLE) {
                this.menuPane.findViewById(R.id.menuMyAccountCurrentPassword).requestFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * A pending PIN request takes every digit. Otherwise, and only with the menu closed, all
     * overlays are closed and digits build a three-digit channel number: digits already on display
     * are reused without leading zeros, the new digit is appended and the result is zero-padded.
     * With the menu open it returns false.
     */
    public final boolean onDigitKey(char digit) {
        if (this.pendingAction != null) {
            onPinDigit(digit);
            return true;
        }
        if (this.menuPane == null) {
            hideChannelPager(true);
            hideButtonsPane();
            closeRecordingList(false);
            hideEpg(false);
            closeSynopsis(false);
            hideReminders();
            StringBuilder builder;
            if (this.channelDisplay.getVisibility() == View.VISIBLE) {
                String text = this.channelDisplay.getText().toString();
                // Example: the display shows "007" and 3 is pressed. The pattern yields "7", the
                // builder becomes "73", which is not complete, and "073" is shown. A following 5
                // gives "735", which is complete and tunes at once. "000" does not match the
                // pattern, so typing restarts from empty.
                Matcher matcher = Pattern.compile("^0*([1-9][0-9]*)$").matcher(text);
                String number;
                if (matcher.find()) {
                    number = matcher.group(1);
                } else {
                    number = null;
                }
                if (number != null) {
                    builder = new StringBuilder(number);
                } else {
                    builder = new StringBuilder();
                }
            } else {
                builder = new StringBuilder();
            }
            // With three digits already showing, the new digit is dropped but complete is still
            // true, so the same number is tuned again.
            if (builder.length() < 3) {
                builder.append(digit);
            }
            boolean complete = builder.length() == 3;
            while (builder.length() < 3) {
                builder.insert(0, "0");
            }
            this.channelDisplay.setText(builder.toString());
            this.channelDisplay.setVisibility(View.VISIBLE);
            this.uiHandler.removeCallbacks(this.hideChannelNumberRunnable);
            // Each digit restarts the 3000 ms auto-hide.
            this.uiHandler.postDelayed(this.hideChannelNumberRunnable, 3000L);
            if (complete) {
                tuneChannelByNumber();
            }
            return true;
        }
        return false;
    }

    public final boolean onRewindKey() {
        ViewGroup synopsis = this.synopsisPane;
        if (synopsis != null && synopsis.getVisibility() == View.VISIBLE && this.synopsisPane.findViewById(R.id.synopsisDirectionalControl).isSelected()) {
            Channel channel = ((SynopsisItem) this.synopsisPane.getTag()).program.channel;
            Channel previous;
            // Skip channels that have no current program
            for (previous = channel.previous; previous.getCurrentProgram() == null && !previous.previous.equals(channel); previous = previous.previous) {
            }
            // Example ring A→B→C→A starting from A: the search starts at C. If C has no current
            // program it moves to B and stops there whatever B holds, because B.previous is A. The
            // walk therefore ends after at most one lap.
            this.actionHandler.open(previous.getCurrentProgram());
            return true;
        }
        // Outside the synopsis, rewind plays the previous item only when the buttons pane, the PIN
        // pad and every overlay are hidden, and it also ends channel browsing.
        if (this.buttonsPane.getVisibility() != View.VISIBLE) {
            LinearLayout numericPad = this.parentalNumericPad;
            if ((numericPad == null || numericPad.getVisibility() != View.VISIBLE) && noOverlayVisible()) {
                this.channelSwitching = false;
                this.player.playPrevious();
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in priority order: synopsis stepping, then buttons pane or PIN pad (key left
     * unhandled), then seeking, then pager stepping. The first match decides the result.
     */
    public final boolean onPreviousKey() {
        ViewGroup synopsis = this.synopsisPane;
        if (synopsis != null && synopsis.getVisibility() == View.VISIBLE && this.synopsisPane.findViewById(R.id.synopsisDirectionalControl).isSelected()) {
            this.actionHandler.step(((SynopsisItem) this.synopsisPane.getTag()).program, "previous");
            return true;
        }
        LinearLayout buttons = this.buttonsPane;
        if (buttons.getVisibility() == View.VISIBLE) {
            return false;
        }
        LinearLayout numericPad = this.parentalNumericPad;
        if (numericPad != null && numericPad.getVisibility() == View.VISIBLE) {
            return false;
        }
        // On-demand content on a bare screen: seek back one minute.
        if (noPanelVisible() && this.player.isCurrentItemOnDemand()) {
            this.player.seekBackOneMinute();
            return true;
        }
        // Live channel with no overlay: the banner pager steps back one page without animation and
        // browsing is marked. The banner is shown first when no panel was up.
        if (noOverlayVisible() && (this.player.currentItem.get() instanceof Channel)) {
            if (noPanelVisible()) {
                showChannelBanner(true);
            }
            this.channelSwitching = true;
            ViewPager viewPager = this.channelPager;
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, false);
            return true;
        }
        // Remaining case: an on-demand item with no overlay but a panel up only restarts the hide
        // timer, and the key is still reported as unhandled.
        if (!noOverlayVisible() || !this.player.isCurrentItemOnDemand()) {
            return false;
        }
        resetHideButtonsTimer();
        return false;
    }

    /**
     * Mirrors onPreviousKey: the synopsis steps to the next program, on-demand content seeks
     * forward one minute, and the pager moves up one page.
     */
    public final boolean onNextKey() {
        ViewGroup synopsis = this.synopsisPane;
        if (synopsis != null && synopsis.getVisibility() == View.VISIBLE && this.synopsisPane.findViewById(R.id.synopsisDirectionalControl).isSelected()) {
            this.actionHandler.step(((SynopsisItem) this.synopsisPane.getTag()).program, "next");
            return true;
        }
        LinearLayout buttons = this.buttonsPane;
        if (buttons.getVisibility() == View.VISIBLE) {
            return false;
        }
        LinearLayout numericPad = this.parentalNumericPad;
        if (numericPad != null && numericPad.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (noPanelVisible() && this.player.isCurrentItemOnDemand()) {
            this.player.seekForwardOneMinute();
            return true;
        }
        if (noOverlayVisible() && (this.player.currentItem.get() instanceof Channel)) {
            if (noPanelVisible()) {
                showChannelBanner(true);
            }
            this.channelSwitching = true;
            ViewPager viewPager = this.channelPager;
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
            return true;
        }
        if (!noOverlayVisible() || !this.player.isCurrentItemOnDemand()) {
            return false;
        }
        resetHideButtonsTimer();
        return false;
    }

    /**
     * Mirrors onRewindKey: the synopsis walks forward through channel.next, skipping channels with
     * no current program for at most one lap, and otherwise the player plays the next item.
     */
    public final boolean onFastForwardKey() {
        ViewGroup synopsis = this.synopsisPane;
        if (synopsis != null && synopsis.getVisibility() == View.VISIBLE && this.synopsisPane.findViewById(R.id.synopsisDirectionalControl).isSelected()) {
            Channel channel = ((SynopsisItem) this.synopsisPane.getTag()).program.channel;
            Channel next;
            // Skip channels that have no current program
            for (next = channel.next; next.getCurrentProgram() == null && !next.next.equals(channel); next = next.next) {
            }
            this.actionHandler.open(next.getCurrentProgram());
            return true;
        }
        if (this.buttonsPane.getVisibility() != View.VISIBLE) {
            LinearLayout numericPad = this.parentalNumericPad;
            if ((numericPad == null || numericPad.getVisibility() != View.VISIBLE) && noOverlayVisible()) {
                this.channelSwitching = false;
                this.player.playNext();
                return true;
            }
        }
        return false;
    }

    /**
     * Remove-then-post keeps at most one pending run of hideButtonsRunnable, due 5000 ms after the
     * latest call. Holding the runnable's lock keeps the two calls together when callers on
     * different threads overlap.
     */
    public final void resetHideButtonsTimer() {
        synchronized (this.hideButtonsRunnable) {
            this.uiHandler.removeCallbacks(this.hideButtonsRunnable);
            this.uiHandler.postDelayed(this.hideButtonsRunnable, 5000L);
        }
    }

    /**
     * Skipped while the list is closing or gone. When the target row has not been laid out yet,
     * findViewHolderForLayoutPosition returns null and focus stays where it is.
     */
    public final void scrollRecordingTo(int position) {
        RecyclerView grid = this.recordingGrid;
        if (grid != null && !this.recordingListScrolling) {
            grid.scrollToPosition(position);
            RecyclerView.ViewHolder holder = this.recordingGrid.findViewHolderForLayoutPosition(position);
            if (holder != null) {
                holder.itemView.requestFocus();
            }
        }
    }

    /**
     * scrollToPositionWithOffset only requests a layout, so focusing the row is left to
     * RecordingChannelFocusTask, posted 200 ms later. Nothing happens when the list is closed.
     */
    public final void scrollToChannel(int position) {
        if (this.recordingChannelList != null) {
            this.channelLayoutManager.scrollToPositionWithOffset(position, 0);
            this.uiHandler.postDelayed(new RecordingChannelFocusTask(position, 0, this), 200L);
        }
    }

    /**
     * Shown only in fullscreen, for a known channel whose current program starts exactly at the
     * reminder's start time; any other reminder is silently ignored.
     */
    @Override
    public final void showReminder(Reminder reminder) {
        if (this.fullscreenActive) {
            Channel channel = this.host.channelLoader.getChannelById(reminder.channelId);
            if (channel != null) {
                Program program = channel.getCurrentProgram();
                if (program != null) {
                    long startTime = reminder.start;
                    long programStart = program.start;
                    if (programStart == startTime) {
                        // The pane is created once, after closing every other overlay and removing
                        // any message pane. Later reminders are added as rows to the same pane.
                        if (this.reminderPane == null) {
                            hideChannelPager(true);
                            hideButtonsPane();
                            closeRecordingList(false);
                            hideEpg(false);
                            closeSynopsis(false);
                            closeMenu();
                            RelativeLayout messagePane = this.messagePane;
                            if (messagePane != null) {
                                this.rootLayout.removeView(messagePane);
                                this.messagePaneText = null;
                                this.messagePane = null;
                            }
                            this.reminderPane = (LinearLayout) getLayoutInflater().inflate(R.layout.container_reminder, this.rootLayout, false);
                            this.reminderPane.setOnClickListener(new ButtonClickListener2(this, 2));
                            this.rootLayout.addView(this.reminderPane);
                            this.reminderPane.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
                        }
                        View row = getLayoutInflater().inflate(R.layout.item_reminder, this.rootLayout, false);
                        String formattedDate = DateFormats.dateFormat.format(Long.valueOf(programStart));
                        String date = formattedDate.substring(0, 1).toUpperCase() + formattedDate.substring(1);
                        // The play button carries the program in its tag for ClickDispatcher 5 to
                        // read.
                        row.findViewById(R.id.reminderPlay).setTag(program);
                        row.findViewById(R.id.reminderPlay).setOnClickListener(new ClickDispatcher(this, 5));
                        ImageView logoView = (ImageView) row.findViewById(R.id.channelLogo);
                        TextView numberView = (TextView) row.findViewById(R.id.channelNumber);
                        TextView nameView = (TextView) row.findViewById(R.id.channelName);
                        TextView titleView = (TextView) row.findViewById(R.id.title);
                        TextView dateView = (TextView) row.findViewById(R.id.date);
                        TextView timeView = (TextView) row.findViewById(R.id.time);
                        ImageView ageView = (ImageView) row.findViewById(R.id.age);
                        Channel programChannel = program.channel;
                        String logoUrl = programChannel.logoUrl;
                        if (logoUrl != null) {
                            Glide.with(getContext()).load(logoUrl).into(logoView);
                        } else {
                            logoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_channel));
                        }
                        numberView.setText(programChannel.number);
                        nameView.setText(programChannel.name);
                        if (this.host.parentalControl.isAllowed(program)) {
                            titleView.setText(program.title);
                        } else {
                            titleView.setText(R.string.program_restricted);
                        }
                        dateView.setText(date);
                        Format format = DateFormats.timeFormat;
                        timeView.setText(String.format("%s - %s.", format.format(programStart), format.format(program.end)));
                        ageView.setImageResource(getResources().getIdentifier("icon_rating_" + program.rating.toLowerCase(), "drawable", requireContext().getPackageName()));
                        // Keeps at most three rows: with three already shown, the oldest at index
                        // 0 is removed before the new row is added, and the new row takes focus.
                        if (((LinearLayout) this.reminderPane.findViewById(R.id.reminderContainer)).getChildCount() > 2) {
                            ((LinearLayout) this.reminderPane.findViewById(R.id.reminderContainer)).removeViewAt(0);
                        }
                        ((LinearLayout) this.reminderPane.findViewById(R.id.reminderContainer)).addView(row);
                        row.findViewById(R.id.reminderPlay).requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Fills the buttons pane for the playing item and slides it in with focus on the back button.
     * Favourites and start-over apply only to channels; start-over needs hasStartOver or
     * hasCatchUp, and the recordings button needs at least one catch-up channel in the loader.
     * When a PIN pane is up, its numeric pad replaces the channel strips.
     */
    public final void showActionButtons() {
        hideChannelPager(true);
        PlayerHost item = this.player.getCurrentItem();
        if (item instanceof Channel) {
            this.buttonsPane.findViewById(R.id.buttonsPaneFavorites).setVisibility(View.VISIBLE);
            Channel channel = (Channel) item;
            if (channel.favorite) {
                ((ImageView) this.buttonsPane.findViewById(R.id.buttonsPaneFavoritesIcon)).setImageResource(R.drawable.icon_favorites_on);
            } else {
                ((ImageView) this.buttonsPane.findViewById(R.id.buttonsPaneFavoritesIcon)).setImageResource(R.drawable.icon_favorites);
            }
            if (!channel.hasStartOver && !channel.hasCatchUp) {
                this.buttonsPane.findViewById(R.id.buttonsPaneStartOver).setVisibility(View.GONE);
            } else {
                this.buttonsPane.findViewById(R.id.buttonsPaneStartOver).setVisibility(View.VISIBLE);
            }
            if (this.host.channelLoader.catchUpChannels.size() > 0) {
                this.buttonsPane.findViewById(R.id.buttonsPaneRecordings).setVisibility(View.VISIBLE);
            } else {
                this.buttonsPane.findViewById(R.id.buttonsPaneRecordings).setVisibility(View.GONE);
            }
        } else {
            this.buttonsPane.findViewById(R.id.buttonsPaneStartOver).setVisibility(View.GONE);
            this.buttonsPane.findViewById(R.id.buttonsPaneFavorites).setVisibility(View.GONE);
        }
        LinearLayout numericPad = this.parentalNumericPad;
        if (numericPad != null) {
            numericPad.setVisibility(View.VISIBLE);
            this.buttonsPane.findViewById(R.id.buttonsPaneChannelsContainer).setVisibility(View.GONE);
        } else {
            this.buttonsPane.findViewById(R.id.buttonsPaneChannelsContainer).setVisibility(View.VISIBLE);
        }
        this.buttonsPane.startAnimation(this.slideInBottomAnim);
        this.buttonsPane.setVisibility(View.VISIBLE);
        this.buttonsPane.findViewById(R.id.buttonsPaneBack).requestFocus();
    }

    /**
     * Does nothing for no item or a hidden item. Outside fullscreen, a channel item only moves the
     * pager. In fullscreen it acts only when no overlay is open, and then hides the buttons pane,
     * refreshes the audio and subtitle labels, fills either the channel pager or the recording
     * overlay, and restarts the hide timer.
     */
    public final void showChannelBanner(boolean movePager) {
        PlayerHost item = this.player.getCurrentItem();
        if (item != null && !item.isHidden()) {
            if (!this.fullscreenActive) {
                if (item instanceof Channel) {
                    switchToChannel((Channel) item);
                }
            } else if (noOverlayVisible()) {
                hideButtonsPane();
                this.audioInfo.setText(this.player.getAudioTrackLabel());
                TextView subtitleView = this.subtitleInfo;
                MediaPlayer mediaPlayer = this.player;
                // The subtitle label is the localized selected track when there is at least one
                // text track, and the player callback's "unavailable" string otherwise.
                subtitleView.setText(mediaPlayer.trackSelectionHelper.textTrackCount > 0 ? mediaPlayer.localizeLabel(mediaPlayer.selectedSubtitleLabel) : mediaPlayer.playerCallback.resourceString("unavailable"));
                if (item instanceof Channel) {
                    if (movePager && !this.channelSwitching) {
                        switchToChannel((Channel) item);
                    }
                    this.recordingOverlayPane.setVisibility(View.GONE);
                    this.channelPager.setVisibility(View.VISIBLE);
                } else if (item instanceof RecordingItem) {
                    ImageView logoView = (ImageView) this.recordingOverlayPane.findViewById(R.id.channelLogo);
                    ImageView ageView = (ImageView) this.recordingOverlayPane.findViewById(R.id.programAge);
                    TextView titleView = (TextView) this.recordingOverlayPane.findViewById(R.id.programTitle);
                    TextView startView = (TextView) this.recordingOverlayPane.findViewById(R.id.progressStart);
                    TextView endView = (TextView) this.recordingOverlayPane.findViewById(R.id.progressEnd);
                    RecordingItem program = (RecordingItem) item;
                    String logoUrl = program.channel.logoUrl;
                    if (logoUrl != null) {
                        Glide.with(getContext()).load(logoUrl).into(logoView);
                    } else {
                        logoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_channel));
                    }
                    titleView.setText(this.host.parentalControl.isAllowed(item) ? program.title : getString(R.string.program_restricted));
                    ageView.setImageResource(getResources().getIdentifier("icon_rating_" + program.rating.toLowerCase(), "drawable", requireContext().getPackageName()));
                    startView.setText(this.player.getPositionTimecode());
                    endView.setText(this.player.getDurationTimecode());
                    ImageView pauseView = (ImageView) this.recordingOverlayPane.findViewById(R.id.recordPause);
                    SeekBar seekBar = (SeekBar) this.recordingOverlayPane.findViewById(R.id.seekBar);
                    pauseView.setImageResource(this.player.isActivelyPlaying() ? R.drawable.icon_player_pause : R.drawable.icon_player_play);
                    // Progress is scaled from a fraction to the bar's percent; for example, 0.25
                    // gives 25.
                    seekBar.setProgress((int) (this.player.getProgress() * 100.0F));
                    // Focus moves to the overlay's button only when the recording overlay was not
                    // already on screen, so a refresh does not take focus away.
                    if (this.channelPagerContainer.getVisibility() != View.VISIBLE || this.recordingOverlayPane.getVisibility() != View.VISIBLE) {
                        this.recordingOverlayPane.findViewById(R.id.showButtonsPane).requestFocus();
                    }
                    this.channelPager.setVisibility(View.GONE);
                    this.recordingOverlayPane.setVisibility(View.VISIBLE);
                }
                // The container slides in only when nothing else is up; otherwise only its
                // contents are refreshed.
                if (noPanelVisible()) {
                    this.channelPagerContainer.startAnimation(this.slideInBottomAnim);
                    this.channelPagerContainer.setVisibility(View.VISIBLE);
                }
                resetHideButtonsTimer();
            }
        }
    }

    /**
     * Opens the EPG and returns at once if it is already visible. A visible buttons pane and the
     * current focus are saved for hideEpg, then the PIN pane, buttons pane, channel number,
     * synopsis, reminders, banner and menu are closed. The EPG fragment is set to ALL_CHANNELS and
     * sent SwitchTask 9 with the playing channel, or a recording's channel, read under the
     * player's currentItem lock.
     */
    public final void showButtonsPane() {
        if (this.epgContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        if (this.buttonsPane.getVisibility() == View.VISIBLE) {
            this.savedFocus = this.rootLayout.findFocus();
            this.savedButtonsPane = this.buttonsPane;
        }
        ViewGroup parentalPane = this.parentalControlPane;
        if (parentalPane != null) {
            parentalPane.startAnimation(this.fadeOutAnim);
            this.parentalControlPane.setVisibility(View.GONE);
        }
        View savedButtons = this.savedButtonsPane;
        if (savedButtons != null && savedButtons.getVisibility() == View.VISIBLE) {
            this.savedButtonsPane.startAnimation(this.fadeOutAnim);
            this.savedButtonsPane.setVisibility(View.GONE);
        }
        hideChannelNumber(false);
        closeSynopsis(false);
        hideReminders();
        hideChannelPager(true);
        closeMenu();
        EpgFragment epgFragment = (EpgFragment) getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
        if (epgFragment != null) {
            epgFragment.selectCategory("ALL_CHANNELS");
            MediaPlayer mediaPlayer = this.player;
            Channel channel;
            synchronized (mediaPlayer.currentItem) {
                if (mediaPlayer.currentItem.get() instanceof Channel) {
                    channel = (Channel) mediaPlayer.currentItem.get();
                } else if (mediaPlayer.currentItem.get() instanceof RecordingItem) {
                    channel = ((RecordingItem) mediaPlayer.currentItem.get()).channel;
                } else {
                    channel = null;
                }
            }
            epgFragment.handler.post(new SwitchTask(epgFragment, 9, channel));
        }
        this.epgContainer.startAnimation(this.slideInBottomAnim);
        this.epgContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onErrorCode(int code) {
        // Server codes: 300 resets auth to INITIAL and wakes the auth thread, 400
        // reconnects, 500 posts a UI task then resets, 600 and 700 only post UI tasks.
        if (code == 300) {
            Authenticator authenticator = this.host.authenticator;
            // The state change and notify happen inside synchronized (authThread), which
            // Object.notify requires. Codes other than the five listed are ignored.
            synchronized (authenticator.authThread) {
                authenticator.setState(Authenticator.AuthState.INITIAL);
                authenticator.authThread.notify();
            }
        } else if (code == 400) {
            this.host.authenticator.wakeAuthThread();
        } else if (code == 500) {
            this.uiHandler.post(new PasswordTask(this, 5));
            this.host.authenticator.reset();
        } else if (code == 600) {
            this.uiHandler.post(new ScreenUpdateTask(this, 8));
        } else if (code == 700) {
            this.uiHandler.post(new PasswordTask(this, 6));
        }
    }

    /**
     * Builds the settings menu only when none exists. The pending PIN action is parked, the
     * caller's focus view is remembered, every other overlay and the buttons and PIN panes are
     * closed, and a fresh container_menu is inflated. It is wired, filled from settings and
     * parental control, added last to the root and focused on the audio entry.
     */
    public final void openMenu(View focusView) {
        if (this.menuPane == null) {
            this.parentalPinRequired = true;
            this.savedPendingAction = this.pendingAction;
            this.pendingAction = null;
            this.pendingFocusView = focusView;
            hideChannelPager(true);
            closeSynopsis(false);
            hideReminders();
            hideEpg(false);
            closeRecordingList(false);
            this.buttonsPane.startAnimation(this.fadeOutAnim);
            this.buttonsPane.setVisibility(View.GONE);
            ViewGroup parentalPane = this.parentalControlPane;
            if (parentalPane != null) {
                parentalPane.startAnimation(this.fadeOutAnim);
                this.parentalControlPane.setVisibility(View.GONE);
            }
            this.menuPane = (RelativeLayout) getLayoutInflater().inflate(R.layout.container_menu, this.rootLayout, false);
            RelativeLayout menu = this.menuPane;
            menu.findViewById(R.id.menuButtonAudio).setOnFocusChangeListener(new FocusChangeListener(this, 0));
            menu.findViewById(R.id.menuButtonSubtitle).setOnFocusChangeListener(new FocusChangeListener2(this, 0));
            menu.findViewById(R.id.menuButtonVideo).setOnFocusChangeListener(new FocusChangeListener(this, 1));
            menu.findViewById(R.id.menuButtonParentalControl).setOnFocusChangeListener(new FocusChangeListener2(this, 1));
            menu.findViewById(R.id.menuButtonMessages).setOnFocusChangeListener(new FocusChangeListener(this, 2));
            menu.findViewById(R.id.menuButtonMyDevices).setOnFocusChangeListener(new FocusChangeListener2(this, 2));
            menu.findViewById(R.id.menuButtonMyAccount).setOnFocusChangeListener(new FocusChangeListener(this, 3));
            AppHelpers.setMenuClickListener(this, 17, menu.findViewById(R.id.menuButtonAudio));
            AppHelpers.setMenuClickListener2(this, 16, menu.findViewById(R.id.menuButtonSubtitle));
            AppHelpers.setMenuClickListener(this, 18, menu.findViewById(R.id.menuButtonVideo));
            AppHelpers.setMenuClickListener(this, 0, menu.findViewById(R.id.menuButtonParentalControl));
            AppHelpers.setMenuClickListener2(this, 0, menu.findViewById(R.id.menuButtonMessages));
            AppHelpers.setMenuClickListener(this, 1, menu.findViewById(R.id.menuButtonMyDevices));
            AppHelpers.setMenuClickListener2(this, 1, menu.findViewById(R.id.menuButtonMyAccount));
            menu.findViewById(R.id.menuButtonAudio).setOnKeyListener(new FragmentKeyListener(0, this));
            menu.findViewById(R.id.menuButtonSubtitle).setOnKeyListener(new NavigationKeyListener(0, this));
            menu.findViewById(R.id.menuButtonVideo).setOnKeyListener(new FragmentKeyListener(1, this));
            menu.findViewById(R.id.menuButtonParentalControl).setOnKeyListener(new NavigationKeyListener(1, this));
            menu.findViewById(R.id.menuButtonMessages).setOnKeyListener(new FragmentKeyListener(2, this));
            menu.findViewById(R.id.menuButtonMyDevices).setOnKeyListener(new NavigationKeyListener(2, this));
            menu.findViewById(R.id.menuButtonMyAccount).setOnKeyListener(new NavigationKeyListener(3, this));
            // Without account info, messages, devices and account are hidden, and focus is chained
            // so that parental control, cancel and audio still connect.
            if (!this.host.authenticator.showAccountInfo) {
                menu.findViewById(R.id.menuButtonMessages).setVisibility(View.GONE);
                menu.findViewById(R.id.menuButtonMyDevices).setVisibility(View.GONE);
                menu.findViewById(R.id.menuButtonMyAccount).setVisibility(View.GONE);
                menu.findViewById(R.id.menuButtonParentalControl).setNextFocusDownId(R.id.menuButtonCancel);
                menu.findViewById(R.id.menuButtonCancel).setNextFocusUpId(R.id.menuButtonParentalControl);
                menu.findViewById(R.id.menuButtonAudio).setNextFocusUpId(R.id.menuButtonParentalControl);
            }
            ((TextView) menu.findViewById(R.id.menuHeaderClock)).setText(this.clockText);
            synchronized (this.clockViews) {
                this.clockViews.add((TextView) menu.findViewById(R.id.menuHeaderClock));
            }
            // Radio buttons reflect the saved Setup values originalAudio and subtitleActive, with
            // false as the default for both.
            if (this.settings.getBoolean("Setup", "originalAudio", false)) {
                ((RadioButton) menu.findViewById(R.id.menuOptionAudioOriginal)).setChecked(true);
            } else {
                ((RadioButton) menu.findViewById(R.id.menuOptionAudioDubbed)).setChecked(true);
            }
            if (this.settings.getBoolean("Setup", "subtitleActive", false)) {
                ((RadioButton) menu.findViewById(R.id.menuOptionSubtitleActive)).setChecked(true);
            } else {
                ((RadioButton) menu.findViewById(R.id.menuOptionSubtitleInactive)).setChecked(true);
            }
            // Ordinal 0 checks automatic, 1 maximum and 2 minimum; any other ordinal leaves all
            // three unchecked.
            int quality = EnumValues.ordinal(getVideoPreference());
            if (quality != 0) {
                if (quality != 1) {
                    if (quality == 2) {
                        ((RadioButton) menu.findViewById(R.id.menuOptionVideoMinimum)).setChecked(true);
                    }
                } else {
                    ((RadioButton) menu.findViewById(R.id.menuOptionVideoMaximum)).setChecked(true);
                }
            } else {
                ((RadioButton) menu.findViewById(R.id.menuOptionVideoAutomatic)).setChecked(true);
            }
            // Age buttons use the same at-or-below rule as updateAgeSelection, based on the
            // current maximum unblocked age.
            int ageLimit = this.host.parentalControl.getMaxUnblocked();
            boolean adultBlocked = this.host.parentalControl.isAdultBlocked();
            AppHelpers.setMenuClickListener(this, 2, menu.findViewById(R.id.unblockAgeL));
            AppHelpers.setMenuClickListener2(this, 2, menu.findViewById(R.id.unblockAge10));
            AppHelpers.setMenuClickListener(this, 3, menu.findViewById(R.id.unblockAge12));
            AppHelpers.setMenuClickListener2(this, 3, menu.findViewById(R.id.unblockAge14));
            AppHelpers.setMenuClickListener(this, 4, menu.findViewById(R.id.unblockAge16));
            AppHelpers.setMenuClickListener2(this, 4, menu.findViewById(R.id.unblockAge18));
            menu.findViewById(R.id.unblockAgeL).setSelected(ageLimit >= 0);
            menu.findViewById(R.id.unblockAge10).setSelected(ageLimit >= 10);
            menu.findViewById(R.id.unblockAge12).setSelected(ageLimit >= 12);
            menu.findViewById(R.id.unblockAge14).setSelected(ageLimit >= 14);
            menu.findViewById(R.id.unblockAge16).setSelected(ageLimit >= 16);
            menu.findViewById(R.id.unblockAge18).setSelected(ageLimit >= 18);
            ((CheckBox) menu.findViewById(R.id.menuOptionParentalControlBlockedAdultChannels)).setChecked(adultBlocked);
            AppHelpers.setMenuClickListener(this, 5, menu.findViewById(R.id.parentalControlButtonChangePassword));
            AppHelpers.setMenuClickListener2(this, 5, menu.findViewById(R.id.menuButtonNewDevice));
            AppHelpers.setMenuClickListener(this, 6, menu.findViewById(R.id.menuButtonRemoveDevice));
            AppHelpers.setMenuClickListener(this, 7, menu.findViewById(R.id.menuButtonNewDeviceBack));
            AppHelpers.setMenuClickListener2(this, 6, menu.findViewById(R.id.menuButtonLogout));
            AppHelpers.setMenuClickListener(this, 8, menu.findViewById(R.id.menuButtonChangePassword));
            AppHelpers.setMenuClickListener2(this, 7, menu.findViewById(R.id.menuButtonChangePasswordConfirm));
            ((TextView) menu.findViewById(R.id.menuMyAccountConfirmationPassword)).setOnEditorActionListener(new EditorActionListener(0, this));
            AppHelpers.setMenuClickListener2(this, 8, menu.findViewById(R.id.menuButtonChangePasswordBack));
            AppHelpers.setMenuClickListener(this, 9, menu.findViewById(R.id.windowClose));
            menu.findViewById(R.id.windowClose).setOnKeyListener(new NavigationKeyListener(4, this));
            AppHelpers.setMenuClickListener(this, 10, menu.findViewById(R.id.menuButtonCancel));
            AppHelpers.setMenuClickListener2(this, 9, menu.findViewById(R.id.menuButtonOk));
            // The PIN digit fields and blocked label now point at the menu's views; closeMenu
            // points them back at parentalControlPane's views.
            this.parentalDigit1 = (TextView) menu.findViewById(R.id.parentalControlDigit1);
            this.parentalDigit2 = (TextView) menu.findViewById(R.id.parentalControlDigit2);
            this.parentalDigit3 = (TextView) menu.findViewById(R.id.parentalControlDigit3);
            this.parentalDigit4 = (TextView) menu.findViewById(R.id.parentalControlDigit4);
            this.parentalBlockedLabel = (TextView) menu.findViewById(R.id.parentalControlBlocked);
            AppHelpers.setMenuClickListener2(this, 10, menu.findViewById(R.id.parentalControlNumber0));
            AppHelpers.setMenuClickListener(this, 11, menu.findViewById(R.id.parentalControlNumber1));
            AppHelpers.setMenuClickListener2(this, 11, menu.findViewById(R.id.parentalControlNumber2));
            AppHelpers.setMenuClickListener(this, 12, menu.findViewById(R.id.parentalControlNumber3));
            AppHelpers.setMenuClickListener2(this, 12, menu.findViewById(R.id.parentalControlNumber4));
            AppHelpers.setMenuClickListener(this, 13, menu.findViewById(R.id.parentalControlNumber5));
            AppHelpers.setMenuClickListener2(this, 13, menu.findViewById(R.id.parentalControlNumber6));
            AppHelpers.setMenuClickListener(this, 14, menu.findViewById(R.id.parentalControlNumber7));
            AppHelpers.setMenuClickListener2(this, 14, menu.findViewById(R.id.parentalControlNumber8));
            AppHelpers.setMenuClickListener(this, 15, menu.findViewById(R.id.parentalControlNumber9));
            AppHelpers.setMenuClickListener(this, 16, menu.findViewById(R.id.parentalControlNumberBack));
            ((GridView) menu.findViewById(R.id.myDevicesGrid)).setAdapter(new MyDevicesAdapter(this));
            ((GridView) menu.findViewById(R.id.myDevicesGrid)).setOnItemClickListener(new DeviceSelectionListener(this));
            ((GridView) menu.findViewById(R.id.messagesGrid)).setAdapter(new MessageAdapter(this));
            ((GridView) menu.findViewById(R.id.messagesGrid)).setOnItemClickListener(new ListItemClickListener(0, this));
            AppHelpers.setMenuClickListener2(this, 15, menu.findViewById(R.id.messageBack));
            // The menu is added last, so it draws above the other panes in rootLayout.
            this.rootLayout.addView(menu);
            menu.findViewById(R.id.menuButtonAudio).requestFocus();
            menu.startAnimation(this.slideInBottomAnim);
        }
    }

    /**
     * Ignored outside fullscreen; otherwise BackgroundTask 3 receives both items on uiHandler.
     */
    @Override
    public final void onCurrentItemChanged(PlayerHost oldItem, PlayerHost newItem) {
        if (this.fullscreenActive) {
            this.uiHandler.post(new BackgroundTask(this, oldItem, newItem, 3));
        }
    }

    /**
     * Swaps the PIN section for the parental options section and clears the password-change
     * message.
     */
    public final void onPinDigitsReset() {
        this.menuPane.findViewById(R.id.menuPaneParentalControlPassword).setVisibility(View.GONE);
        this.menuPane.findViewById(R.id.menuPaneParentalControlOptions).setVisibility(View.VISIBLE);
        ((TextView) this.menuPane.findViewById(R.id.parentalControlPasswordChangeMessage)).setText("");
    }

    /**
     * Starts a PIN prompt in the menu. It stores the action and server-check flag, empties the
     * buffer and the four masks, sets the label and shows the PIN section. menuPane and the digit
     * fields must already be set, as openMenu does. The countdown is posted so a running lockout
     * shows at once.
     */
    public final void requestPin(Runnable action, boolean checkWithServer, int labelRes) {
        this.serverPinCheck = checkWithServer;
        this.pendingAction = action;
        this.pinBuffer.setLength(0);
        this.parentalDigit1.setText("");
        this.parentalDigit2.setText("");
        this.parentalDigit3.setText("");
        this.parentalDigit4.setText("");
        ((TextView) this.menuPane.findViewById(R.id.parentalControlLabel)).setText(labelRes);
        this.menuPane.findViewById(R.id.menuButtonParentalControl).requestFocus();
        this.menuPane.findViewById(R.id.menuPaneParentalControlPassword).setVisibility(View.VISIBLE);
        this.menuPane.findViewById(R.id.menuPaneParentalControlOptions).setVisibility(View.GONE);
        this.parentalBlockedLabel.post(this.parentalCountdown);
    }

    /**
     * Builds the recordings list once, hiding the buttons and PIN panes first. It inflates the
     * list, registers its clock, sets up the program grid (three columns, scroll listener tied to
     * the adapter) and the horizontal channel row, then adds and focuses it and selects the
     * starting channel.
     */
    public final void openRecordingList() {
        PlayerHost item = this.player.getCurrentItem();
        if (this.recordingPane == null) {
            this.buttonsPane.startAnimation(this.fadeOutAnim);
            this.buttonsPane.setVisibility(View.GONE);
            ViewGroup parentalPane = this.parentalControlPane;
            if (parentalPane != null) {
                parentalPane.startAnimation(this.fadeOutAnim);
                this.parentalControlPane.setVisibility(View.GONE);
            }
            Channel selected = null;
            Channel channel;
            if (item instanceof Channel) {
                channel = (Channel) item;
            } else if (item instanceof RecordingItem) {
                channel = ((RecordingItem) item).channel;
            } else {
                channel = null;
            }
            // A channel without catch-up is not preselected and leaves null, the continue-watching
            // row; no channel at all also gives null.
            if (channel == null || channel.hasCatchUp) {
                selected = channel;
            }
            this.recordingPane = (RelativeLayout) getLayoutInflater().inflate(R.layout.container_recording_list, this.rootLayout, false);
            AppHelpers.setMenuClickListener(this, 19, this.recordingPane.findViewById(R.id.windowClose));
            ((TextView) this.recordingPane.findViewById(R.id.recordingListClock)).setText(this.clockText);
            synchronized (this.clockViews) {
                this.clockViews.add((TextView) this.recordingPane.findViewById(R.id.recordingListClock));
            }
            this.recordingChannelList = (RecyclerView) this.recordingPane.findViewById(R.id.recordingChannelList);
            this.recordingGrid = (RecyclerView) this.recordingPane.findViewById(R.id.recordingListContainer);
            this.recordingGridManager = new FocusableGridLayoutManager(requireContext(), 3);
            this.recordingGridAdapter = new RecordingAdapter(this);
            this.recordingGrid.setHasFixedSize(true);
            this.recordingGrid.setPreserveFocusAfterLayout(true);
            this.recordingGrid.setLayoutManager(this.recordingGridManager);
            this.recordingGrid.setItemAnimator(new DefaultItemAnimator());
            this.recordingGrid.addOnScrollListener(new RecordingAdapter.RecordingScrollListener(this.recordingGridAdapter, this.recordingGridManager));
            this.recordingGrid.setAdapter(this.recordingGridAdapter);
            this.recordingChannelAdapter = new EpgRowHolder(this);
            this.channelLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            this.recordingChannelList.setAdapter(this.recordingChannelAdapter);
            this.recordingChannelList.setHasFixedSize(true);
            this.recordingChannelList.setPreserveFocusAfterLayout(true);
            this.recordingChannelList.setLayoutManager(this.channelLayoutManager);
            this.recordingChannelList.setItemAnimator(new DefaultItemAnimator());
            // The channel row starts at the middle of its adapter count, the same base that
            // updateRecordingChannel adds channel offsets to.
            this.recordingChannelList.scrollToPosition(this.recordingChannelAdapter.getItemCount() / 2);
            this.rootLayout.addView(this.recordingPane);
            this.recordingPane.startAnimation(this.slideInBottomAnim);
            this.recordingPane.requestFocus();
            updateRecordingChannel(selected, true);
        }
    }

    public final void switchToChannel(Channel channel) {
        int page;
        // Pages are shifted by one from list indices. A channel that is not in the list gives −1 +
        // 1 = 0. Example with getCount() 12: on page 1, a channel at page 10 targets page 0; on
        // page 10, a channel at page 1 targets page 11.
        int channelPage = this.pagerAdapter.channels.indexOf(channel) + 1;
        // Handles wrap-around between the first and last channel pages. From page 1 to the last
        // channel it targets page 0. From the last channel page to the first channel it targets
        // page getCount() - 1. This keeps the move one page in the expected direction.
        if (this.channelPager.getCurrentItem() == 1 && channelPage == this.pagerAdapter.getCount() - 2) {
            page = 0;
        } else if (this.channelPager.getCurrentItem() == this.pagerAdapter.getCount() - 2 && channelPage == 1) {
            page = this.pagerAdapter.getCount() - 1;
        } else {
            page = channelPage;
        }
        this.channelPager.setCurrentItem(page, false);
    }

    /**
     * No-op when the menu is closed or its layout lacks the count view.
     */
    public final void setMessagesCount(int count) {
        View menu = this.menuPane;
        if (menu != null) {
            TextView countView = (TextView) menu.findViewById(R.id.messagesCount);
            if (countView != null) {
                countView.setText(getResources().getString(R.string.messages_count, count));
            }
        }
    }

    /**
     * Each call replaces the text and restarts the 3000 ms auto-hide; the fade-in runs only when
     * the message was hidden.
     */
    @Override
    public final void showMessage(String message) {
        this.infoMessage.setText(message);
        if (this.infoMessage.getVisibility() != View.VISIBLE) {
            this.infoMessage.startAnimation(this.fadeInAnim);
            this.infoMessage.setVisibility(View.VISIBLE);
        }
        this.uiHandler.removeCallbacks(this.hideInfoMessageRunnable);
        this.uiHandler.postDelayed(this.hideInfoMessageRunnable, 3000L);
    }

    /**
     * Formats the time once and pushes it to the main clock and every registered header clock. It
     * then rebinds the pager holders, updates the open synopsis's progress and button, and
     * refreshes playback state. timeDisplay, pagerAdapter and player are each null-checked before
     * use.
     */
    @Override
    public final void onClockTick() {
        String text = this.clockText = DateFormats.timeFormat.format(new Date());
        TextView timeView = this.timeDisplay;
        if (timeView != null) {
            timeView.setText(text);
        }
        synchronized (this.clockViews) {
            for (TextView view : this.clockViews) {
                view.setText(this.clockText);
            }
        }
        EpgPagerAdapter adapter = this.pagerAdapter;
        if (adapter != null) {
            adapter.bindHolders();
        }
        ViewGroup synopsis = this.synopsisPane;
        if (synopsis != null && synopsis.getVisibility() == View.VISIBLE) {
            SynopsisItem tag = (SynopsisItem) this.synopsisPane.getTag();
            if (tag != null) {
                ((ProgressBar) this.synopsisPane.findViewById(R.id.synopsisProgressBar)).setProgress(tag.program.getProgress());
                updateSynopsisPlayButton(tag);
            }
        }
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            mediaPlayer.refreshPlaybackState();
        }
    }

    /**
     * Looks up the zero-padded display text, for example "073", in the regular channel map. The
     * result, null when there is no match, goes to the player, and then the number is hidden.
     */
    public final void tuneChannelByNumber() {
        MediaPlayer mediaPlayer = this.player;
        ChannelLoader channelLoader = this.host.channelLoader;
        String number = this.channelDisplay.getText().toString();
        Channel channel;
        if (number != null) {
            channel = channelLoader.regularChannels.get(number);
        } else {
            channel = null;
        }
        mediaPlayer.setCurrentItem(channel);
        hideChannelNumber(false);
    }

    /**
     * Ignores every key during a lockout (three or more failures within 60000 ms of the last one).
     * '<' removes the last digit and is ignored on an empty buffer. Other keys are appended up to
     * four. Only accepted keys redraw the four masks.
     */
    public final void onPinDigit(char key) {
        ParentalControl parentalControl = this.host.parentalControl;
        boolean accepted = true;
        if (parentalControl.failureCount >= 3L && parentalControl.lastFailureTime + 60000L > System.currentTimeMillis()) {
            accepted = false;
        }
        if (accepted) {
            StringBuilder buffer = this.pinBuffer;
            if (key == '<') {
                accepted = false;
                if (buffer.length() > 0) {
                    buffer.setLength(buffer.length() - 1);
                    accepted = true;
                }
            } else {
                if (buffer.length() < 4) {
                    buffer.append(key);
                } else {
                    accepted = false;
                }
            }
            if (accepted) {
                // Each mask shows "*" once the buffer reaches its position. Example: "12" followed
                // by '<' leaves "1", so only the first box shows "*".
                this.parentalDigit1.setText(buffer.length() >= 1 ? "*" : "");
                this.parentalDigit2.setText(buffer.length() >= 2 ? "*" : "");
                this.parentalDigit3.setText(buffer.length() >= 3 ? "*" : "");
                this.parentalDigit4.setText(buffer.length() != 4 ? "" : "*");
                // The fourth digit schedules hidePinRunnable 500 ms later; a backspace before then
                // does not cancel it.
                if (buffer.length() == 4) {
                    this.uiHandler.removeCallbacks(this.hidePinRunnable);
                    this.uiHandler.postDelayed(this.hidePinRunnable, 500L);
                }
            }
        }
    }

    @Override
    public final void hideLoading() {
    }

    /**
     * TrackLabelUpdater takes index 1 for the audio label here and index 0 for the subtitle label
     * in updateSubtitleLabel.
     */
    @Override
    public final void updateAudioLabel(Boolean visible) {
        this.uiHandler.post(new TrackLabelUpdater(this, visible, 1));
    }

    @Override
    public final void onProgramsUpdated() {
        this.uiHandler.post(new ScreenUpdateTask(this, 13));
    }

    @Override
    public final void onRefreshFinished() {
        this.uiHandler.post(new ScreenUpdateTask(this, 10));
    }

    @Override
    public final void showParentalBlock() {
        this.uiHandler.post(new ScreenUpdateTask(this, 3));
    }

    @Override
    public final void onRecentChanged(ArrayList list) {
        this.uiHandler.post(new SwitchTask(this, 12, list));
    }

    @Override
    public final void onReady() {
        this.uiHandler.post(new PasswordTask(this, 3));
    }

    @Override
    public final void updateSubtitleLabel(Boolean visible) {
        this.uiHandler.post(new TrackLabelUpdater(this, visible, 0));
    }
}
