/*
 * Main screen activity that shows a player fragment in a windowed video area and switches it
 * between windowed and fullscreen. In fullscreen, key-down events go first to onPlayerKey, which
 * maps remote keys to fragment actions. The authenticator's callbacks post their UI work through
 * handler, and an InputHandler scheduled on that handler puts the box on standby after a period
 * without user interaction. The login, device list, device removal and privacy policy screens
 * share the stored username, password and deviceAdapter fields.
 */
package br.tv.ole.oletv;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.auth.ApiClient;
import app.auth.Authenticator;
import app.content.ChannelLoadTask;
import app.dispatch.KeyedTask;
import app.model.DeviceRecord;
import app.model.PlayerHost;
import app.player.PlayerHostActivity;
import app.player2.ActivationCodeTask;
import app.player2.ButtonClickListener;
import app.player2.ListItemClickListener;
import app.player2.MenuStatusUpdater;
import app.player2.PlayerFragment;
import app.player2.ScreenUpdateTask;
import app.player2.TouchDispatcher;

import br.com.globallive.oletv.R;

import config.StringTable;

import devices.DeviceAdapter;

import home.PrivacyPolicyTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import time.DateFormats;

public final class MainActivity extends PlayerHostActivity {
  public static final int DEFAULT_VALUE = 0;
  public View rootLayout;
  public View videoLayout;
  public View videoSelectorLayout;
  public ViewGroup videoFragmentContainer;
  public TextView privacyPolicyText;
  public View privacyPolicyContainer;
  public WebView privacyPolicyWebView;
  public TextView accountNameText;
  public ImageView partnerLogo;
  public TextView dateText;
  public TextView timeText;
  public ProgressBar loadProgress;
  /**
   * Holds the video area's original layout params, captured in onCreate, so exitFullscreen can
   * restore the windowed size after fullscreen replaced them.
   */
  public ViewGroup.LayoutParams windowParams;
  public Fragment currentFragment;
  public DeviceAdapter deviceAdapter;
  /**
   * The credentials typed at login are kept so device removal can send them and log in again;
   * onSuccess clears the password.
   */
  public String username;
  public String password;
  public Authenticator.AuthState authState;
  /**
   * Scheduled on handler with a delay of idleTime; every interaction removes the pending run and
   * schedules it again.
   */
  public final InputHandler inputHandler = new InputHandler();
  public boolean initialized;
  /**
   * Holds the intended fullscreen state even when no player fragment exists, so a PlayerFragment
   * attached later starts in that state.
   */
  public final AtomicBoolean fullscreenPending = new AtomicBoolean();
  /**
   * Partial wake lock acquired in prepareStateChange and released in onDestroy; it is not
   * reference-counted, so one release frees it however many times it was acquired.
   */
  public PowerManager.WakeLock wakeLock;

  /** Puts the box on standby when no key was pressed for the account's idle time. */
  public final class InputHandler implements Runnable {
    /**
     * Stays false until scheduleIdleMessage sets it, so no standby happens before the idle time is
     * known.
     */
    public boolean enabled;
    /**
     * Idle delay in milliseconds, converted from minutes in scheduleIdleMessage.
     */
    public long idleTime;

    @Override
    public void run() {
      // When enabled, autoplay is turned off before suspending, so playback does not resume by
      // itself while the box is suspended.
      if (enabled) {
        if (playerFragment != null) {
          playerFragment.player.setAutoPlayEnabled(false);
        }
        authenticator.suspend();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    rootLayout = findViewById(R.id.rootLayout);
    videoLayout = findViewById(R.id.videoLayout);
    videoSelectorLayout = findViewById(R.id.videoSelectorLayout);
    videoFragmentContainer = findViewById(R.id.videoFragmentContainer);
    privacyPolicyText = findViewById(R.id.privacyPolicyText);
    privacyPolicyContainer = findViewById(R.id.privacyPolicyContainer);
    privacyPolicyWebView = findViewById(R.id.privacyPolicyWebView);
    accountNameText = findViewById(R.id.accountNameText);
    partnerLogo = findViewById(R.id.partnerLogo);
    dateText = findViewById(R.id.dateText);
    timeText = findViewById(R.id.timeText);
    loadProgress = findViewById(R.id.loadProgress);
    // Must be read before any call to enterFullscreen, which replaces these params with full-size
    // ones.
    windowParams = videoLayout.getLayoutParams();
    videoSelectorLayout.setOnClickListener(new ButtonClickListener(2, this));
    privacyPolicyText.setOnClickListener(new ButtonClickListener(2, this));
    privacyPolicyWebView.setOnTouchListener(new TouchDispatcher(1, this));
    // Any PlayerFragment that attaches becomes currentFragment, so resetScreen can remove it, and
    // it takes the current fullscreen flag.
    getSupportFragmentManager().addFragmentOnAttachListener((manager, fragment) -> {
      if (fragment instanceof PlayerFragment) {
        currentFragment = fragment;
        ((PlayerFragment) fragment).fullscreenActive = fullscreenPending.get();
      }
    });
    wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "oletv:auth");
    // Without reference counting, repeated acquire calls still leave a single lock that one
    // release frees.
    wakeLock.setReferenceCounted(false);
    // Partner logo and background are loaded at start; both fall back to bundled resources when no
    // partner file exists.
    showWelcomeText();
    onPartnerLogoChanged();
    onPartnerBackgroundChanged();
  }

  @Override
  public void onDestroy() {
    // Removes the pending idle run so that standby cannot fire after the activity is gone.
    handler.removeCallbacks(inputHandler);
    wakeLock.release();
    super.onDestroy();
  }

  @Override
  public void onUserInteraction() {
    // Any interaction cancels the countdown first. A suspended box restarts authentication without
    // rescheduling, and otherwise a full idle delay starts again from this moment.
    handler.removeCallbacks(inputHandler);
    if (Authenticator.AuthState.SUSPEND.equals(authState)) {
      authenticator.startAuthentication();
    } else if (inputHandler.enabled) {
      handler.postDelayed(inputHandler, inputHandler.idleTime);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    final PlayerFragment fragment = (PlayerFragment) playerFragment;
    // Only key-down events in fullscreen with a player fragment reach onPlayerKey; key-up events
    // and keys it declines go to the default dispatch.
    if (event.getAction() == KeyEvent.ACTION_DOWN && fragment != null && fragment.fullscreenActive
        && onPlayerKey(fragment, event.getKeyCode())) {
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  public boolean onPlayerKey(PlayerFragment fragment, int keyCode) {
    // Digit keys become their character, for example KEYCODE_5 gives '0' + 5, which is '5'.
    if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
      return fragment.onDigitKey((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
    }
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        return fragment.onPreviousKey();
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_MEDIA_NEXT:
        return fragment.onNextKey();
      case KeyEvent.KEYCODE_CHANNEL_DOWN:
      case KeyEvent.KEYCODE_MEDIA_REWIND:
        return fragment.onRewindKey();
      case KeyEvent.KEYCODE_CHANNEL_UP:
      case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
        return fragment.onFastForwardKey();
      case KeyEvent.KEYCODE_LAST_CHANNEL:
        fragment.player.restoreLastItem();
        return true;
      case KeyEvent.KEYCODE_MENU:
        fragment.openMenu(null);
        return true;
      case KeyEvent.KEYCODE_GUIDE:
        fragment.showButtonsPane();
        return true;
      case KeyEvent.KEYCODE_INFO:
        fragment.openCurrentProgram();
        return true;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
        // Enter works in two steps: with no panel visible and the current item absent or not
        // hidden, it shows the channel banner; after that, if no overlay, buttons pane or
        // recording overlay is showing, it shows the action buttons.
        final PlayerHost item = fragment.player.getCurrentItem();
        if (fragment.noPanelVisible() && (item == null || !item.isHidden())) {
          fragment.showChannelBanner(true);
          return true;
        }
        if (fragment.noOverlayVisible() && fragment.buttonsPane.getVisibility() != View.VISIBLE
            && !fragment.recordingOverlayPane.isShown()) {
          fragment.showActionButtons();
          return true;
        }
        // Returning false lets the default dispatch handle Enter when neither step applies.
        return false;
      case KeyEvent.KEYCODE_BACK:
        // Back closes one layer per press: the menu first, then all overlays, then the panels, and
        // only when nothing is open does it leave fullscreen. It is always consumed.
        if (fragment.menuPane != null) {
          fragment.closeMenu();
        } else if (!fragment.noOverlayVisible()) {
          fragment.closeSynopsis(true);
          fragment.hideEpg(true);
          fragment.closeRecordingList(true);
          fragment.hideReminders();
        } else if (!fragment.noPanelVisible()) {
          fragment.hideButtonsPane();
          fragment.hideChannelPager(true);
        } else {
          exitFullscreen(null);
        }
        return true;
      default:
        return false;
    }
  }

  @Override
  public void onBackPressed() {
    // While the privacy policy is open, Back closes it, shows the video area and link again and
    // returns focus to the link; only otherwise does the default Back run.
    if (privacyPolicyContainer.getVisibility() == View.VISIBLE) {
      privacyPolicyContainer.setVisibility(View.GONE);
      videoLayout.setVisibility(View.VISIBLE);
      privacyPolicyText.setVisibility(View.VISIBLE);
      privacyPolicyText.requestFocus();
      return;
    }
    super.onBackPressed();
  }

  public void prepareStateChange() {
    // Cancels the idle countdown and keeps the CPU awake while the state changes, then applies the
    // partner text color.
    handler.removeCallbacks(inputHandler);
    wakeLock.acquire();
    onPartnerTextColorChanged();
  }

  public void resetScreen() {
    findViewById(R.id.logoContainer).setVisibility(View.VISIBLE);
    findViewById(R.id.dateTimeContainer).setVisibility(View.VISIBLE);
    loadProgress.setVisibility(View.GONE);
    if (currentFragment != null) {
      // commitAllowingStateLoss lets the removal go through even when it runs after the activity's
      // state was saved.
      getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
      currentFragment = null;
    }
  }

  public void showWelcomeText() {
    accountNameText.setText(getString(R.string.welcome, getString(R.string.app_name)));
  }

  public void enterFullscreen() {
    // The flag is set first so that a fragment attaching during this change picks up fullscreen.
    fullscreenPending.set(true);
    findViewById(R.id.logoContainer).setVisibility(View.GONE);
    findViewById(R.id.dateTimeContainer).setVisibility(View.GONE);
    accountNameText.setVisibility(View.GONE);
    privacyPolicyText.setVisibility(View.GONE);
    // Full-size params replace the windowed ones, which stay saved in windowParams.
    videoLayout.setLayoutParams(new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    if (playerFragment != null) {
      ((PlayerFragment) playerFragment).fullscreenActive = true;
    }
  }

  public void exitFullscreen(Runnable after) {
    fullscreenPending.set(false);
    findViewById(R.id.logoContainer).setVisibility(View.VISIBLE);
    findViewById(R.id.dateTimeContainer).setVisibility(View.VISIBLE);
    // In BASIC UI mode the account name stays hidden, matching setUiMode.
    accountNameText.setVisibility(uiMode.get() == Authenticator.UiMode.BASIC ? View.GONE : View.VISIBLE);
    privacyPolicyText.setVisibility(View.VISIBLE);
    videoLayout.setLayoutParams(windowParams);
    if (playerFragment != null) {
      ((PlayerFragment) playerFragment).fullscreenActive = false;
    }
    // Focus moves back to the video selector so the remote can reopen fullscreen; the optional
    // callback runs after the layout is restored.
    videoSelectorLayout.requestFocus();
    if (after != null) {
      after.run();
    }
  }

  public void login(View view) {
    // Reads both fields from the login screen inside videoFragmentContainer and keeps them for a
    // later device removal and re-login.
    username = ((TextView) videoFragmentContainer.findViewById(R.id.loginUsername)).getText().toString();
    password = ((TextView) videoFragmentContainer.findViewById(R.id.loginPassword)).getText().toString();
    authenticator.login(username, password);
  }

  @Override
  public void activate(View view) {
    if (view.getId() == R.id.videoSelectorLayout) {
      // Fullscreen is entered only when a player fragment exists.
      if (playerFragment != null) {
        enterFullscreen();
      }
    } else if (view.getId() == R.id.privacyPolicyText) {
      new Thread(new PrivacyPolicyTask(this, 0)).start();
    } else if (view.getId() == R.id.removeDevices) {
      // The selection and credentials are copied on this thread, so the background loop is not
      // affected if the adapter or fields change while it runs.
      final ArrayList<DeviceRecord> selected = new ArrayList<>(deviceAdapter.selectedDevices);
      final String user = username;
      final String pass = password;
      new Thread(() -> {
        // Builds and runs one removal request per selected device with the stored credentials,
        // then logs in again; an empty selection only logs in.
        for (DeviceRecord device : selected) {
          final ApiClient.Request request = session.new Request(StringTable.get(16));
          request.putString("deviceId", device.id);
          request.putString("username", user);
          request.putString("password", pass);
          request.execute();
        }
        authenticator.login(user, pass);
      }).start();
    }
  }

  @Override
  public int getStartChannelId() {
    // With no channelId extra in the launching intent, this returns 0.
    return getIntent().getIntExtra("channelId", 0);
  }

  @Override
  public boolean isPartnerBackgroundEnabled() {
    return true;
  }

  @Override
  public boolean isPartnerLogoEnabled() {
    return true;
  }

  @Override
  public void refresh() {
    final Date now = new Date();
    final String date = DateFormats.dateFormat.format(now);
    // Uppercases only the first character of the formatted date, so a date written as "monday, 3"
    // shows as "Monday, 3".
    dateText.setText(date.substring(0, 1).toUpperCase() + date.substring(1));
    timeText.setText(DateFormats.timeFormat.format(now));
  }

  @Override
  public void setAuthState(Authenticator.AuthState state) {
    // Posting hands the state change to the handler's thread, so the authenticator may call this
    // from any thread.
    handler.post(new KeyedTask(this, 16, state));
  }

  @Override
  public void setBanner(String text, boolean show) {
    handler.post(new ChannelLoadTask(this, show, text));
  }

  @Override
  public void showPasswordChangeResult(int code) {
    handler.post(() -> {
      if (playerFragment != null) {
        new MenuStatusUpdater((PlayerFragment) playerFragment, code, 1).run();
      }
    });
  }

  @Override
  public void showLoadProgress(int done, int total) {
    handler.post(() -> {
      loadProgress.setMax(total);
      loadProgress.setProgress(done);
      loadProgress.setVisibility(View.VISIBLE);
    });
  }

  @Override
  public void setUiMode(Authenticator.UiMode uiMode) {
    // Unlike most callbacks here, this runs directly on the caller's thread instead of being
    // posted.
    accountNameText.setVisibility(uiMode == Authenticator.UiMode.BASIC ? View.GONE : View.VISIBLE);
  }

  @Override
  public void showDeviceList(ArrayList devices) {
    // Unchecked cast of the raw list; the elements must be DeviceRecord objects or DeviceAdapter
    // fails when it reads them.
    final ArrayList<DeviceRecord> records = devices;
    handler.post(() -> {
      // Replaces whatever screen the container held with the device list, and creates a new
      // adapter whose selection starts empty.
      videoFragmentContainer.removeAllViews();
      final View screen = getLayoutInflater().inflate(R.layout.screen_devices, videoFragmentContainer, false);
      deviceAdapter = new DeviceAdapter(this, records);
      final ListView list = screen.findViewById(R.id.deviceList);
      list.setAdapter(deviceAdapter);
      list.setOnItemClickListener(new ListItemClickListener(1, this));
      screen.findViewById(R.id.removeDevices).setOnClickListener(new ButtonClickListener(2, this));
      videoFragmentContainer.addView(screen);
      list.requestFocus();
    });
  }

  @Override
  public void toggleFullScreen() {
    // fullscreenPending, not the fragment's flag, decides the direction, so toggling also works
    // with no fragment attached.
    if (fullscreenPending.get()) {
      exitFullscreen(null);
    } else {
      enterFullscreen();
    }
  }

  @Override
  public void onDeviceLinked() {
    handler.post(() -> Toast.makeText(this, R.string.device_linked, Toast.LENGTH_SHORT).show());
  }

  @Override
  public void onPartnerLogoChanged() {
    handler.post(() -> {
      // A partner logo saved in the app's files directory takes priority; when the file is absent,
      // the bundled logo is shown.
      final File file = new File(getFilesDir(), "partner_logo.png");
      if (file.exists()) {
        partnerLogo.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
      } else {
        partnerLogo.setImageResource(R.drawable.logo);
      }
    });
  }

  @Override
  public void onPartnerBackgroundChanged() {
    handler.post(() -> {
      final File file = new File(getFilesDir(), "partner_background.png");
      if (file.exists()) {
        rootLayout.setBackground(Drawable.createFromPath(file.getPath()));
      } else {
        rootLayout.setBackgroundResource(R.color.mainBackground);
      }
    });
  }

  @Override
  public void onPartnerTextColorChanged() {
    handler.post(() -> {
      // An empty stored value means no partner color, so the default text color applies; otherwise
      // the value is parsed with Color.parseColor.
      final String value = settingsStore.getString("Authentication", "partnerTextColor", "");
      final int color = value.isEmpty() ? getResources().getColor(R.color.mainText) : Color.parseColor(value);
      accountNameText.setTextColor(color);
      dateText.setTextColor(color);
      timeText.setTextColor(color);
      privacyPolicyText.setTextColor(color);
    });
  }

  @Override
  public void onUpdateAvailable() {
    handler.post(() -> Toast.makeText(this, R.string.update_available, Toast.LENGTH_LONG).show());
  }

  @Override
  public void onUpdateRequired() {
    handler.post(() -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authenticator.updateUrl))));
  }

  @Override
  public void onAccountDataChanged() {
    // Account data changes reuse the message refresh path.
    onMessagesLoaded();
  }

  @Override
  public void onSuccess() {
    handler.post(() -> {
      // Clears the typed password and the device list adapter once the request succeeds.
      password = null;
      deviceAdapter = null;
    });
  }

  @Override
  public void onFailure() {
    handler.post(() -> Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show());
  }

  @Override
  public void onRecordsFailure() {
    handler.post(() -> Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show());
  }

  @Override
  public void onMessagesLoaded() {
    handler.post(() -> {
      // The update runs only when the fragment's view exists, so ScreenUpdateTask never gets a
      // fragment without a view.
      if (playerFragment != null && playerFragment.getView() != null) {
        new ScreenUpdateTask((PlayerFragment) playerFragment, 7).run();
      }
    });
  }

  @Override
  public void showPairingError(int resId) {
    handler.post(() -> {
      if (playerFragment != null) {
        new MenuStatusUpdater((PlayerFragment) playerFragment, resId, 0).run();
      }
    });
  }

  @Override
  public void scheduleIdleMessage(int idleTime) {
    handler.post(() -> {
      // The idle time is given in minutes; for example 5 becomes 5 × 60000 = 300000 ms.
      inputHandler.idleTime = idleTime * 60000L;
      inputHandler.enabled = true;
      // Removing any pending run first leaves a single idle countdown on the handler.
      handler.removeCallbacks(inputHandler);
      handler.postDelayed(inputHandler, inputHandler.idleTime);
    });
  }

  @Override
  public void showPairingHash(String hash) {
    // Kinds 0, 1 and 2 tell ActivationCodeTask to show, confirm or decline the pairing hash, as
    // the three callbacks here pass them.
    postActivationCode(hash, 0);
  }

  @Override
  public void onPairingConfirmed(String hash) {
    postActivationCode(hash, 1);
  }

  @Override
  public void onPairingDeclined(String hash) {
    postActivationCode(hash, 2);
  }

  public void postActivationCode(String hash, int kind) {
    handler.post(() -> {
      // Without an attached player fragment, the activation code update is dropped.
      if (playerFragment != null) {
        new ActivationCodeTask((PlayerFragment) playerFragment, hash, kind).run();
      }
    });
  }
}
