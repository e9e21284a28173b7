/*
 * Base activity that owns the app's shared services and hosts the player fragment. onCreate
 * installs a CrashReporter as the default uncaught-exception handler, then builds the database
 * helper, settings, API client, authenticator and loaders from this activity. onDestroy stops the
 * refresher and the authentication thread and removes the crash handler. Between onStart and
 * onStop it keeps the window full-screen and listens for clock changes, forwarding each one to
 * refresh and to the attached fragment's onClockTick.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.bumptech.glide.Glide;

import br.tv.ole.core.persistence.DatabaseHelper;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import ui.IndexedRunnable;

import config.StringTable;

import app.content.ChannelLoader;
import app.content.SettingsStore;
import app.content.UnreadCounter;

import playback.ParentalControl;

import app.auth.ApiClient;
import app.auth.Authenticator;

import app.dispatch.KeyedTask;

public abstract class PlayerHostActivity extends FragmentActivity {

  public DatabaseHelper databaseHelper;
  public SettingsStore settingsStore;
  public ApiClient session;
  public Authenticator authenticator;
  public UnreadCounter unreadCounter;
  public ChannelLoader channelLoader;
  public ParentalControl parentalControl;
  /**
   * Shared UI mode, starting at ADVANCED. The atomic reference lets other threads read and swap it
   * without a lock.
   */
  public final AtomicReference<Authenticator.UiMode> uiMode =
      new AtomicReference<>(Authenticator.UiMode.ADVANCED);
  public final Handler handler = new Handler();
  /**
   * Set by PlayerFragment.onAttach and cleared in its onDestroyView; null while no player fragment
   * is attached.
   */
  public PlayerFragment playerFragment;
  /**
   * Wall-clock time, in milliseconds, of the last onStop that ran while paused was false; 0 until
   * then.
   */
  public long stoppedAt = 0;
  /**
   * Cleared in onResume. While it is true, onStop leaves the receiver registered and the
   * authenticator not suspended.
   */
  public boolean paused = false;

  public abstract void activate(View v);

  public abstract void onDeviceLinked();

  public void continueWaiting(View v) {
    authenticator.wakeAuthThread();
  }

  public abstract int getStartChannelId();

  public abstract void onPartnerLogoChanged();

  public abstract void onPartnerBackgroundChanged();

  public abstract void onPartnerTextColorChanged();

  public abstract void onUpdateAvailable();

  public abstract boolean isPartnerBackgroundEnabled();

  public abstract boolean isPartnerLogoEnabled();

  public abstract void refresh();

  public abstract void setAuthState(Authenticator.AuthState state);

  public abstract void setBanner(String text, boolean isError);

  public abstract void showPairingError(int resId);

  public abstract void scheduleIdleMessage(int idleTime);

  public abstract void showPasswordChangeResult(int code);

  public abstract void showLoadProgress(int done, int total);

  public abstract void setUiMode(Authenticator.UiMode uiMode);

  public abstract void onUpdateRequired();

  public abstract void showDeviceList(ArrayList devices);

  public abstract void onAccountDataChanged();

  public abstract void onSuccess();

  public abstract void onFailure();

  public abstract void onRecordsFailure();

  public abstract void onMessagesLoaded();

  public abstract void showPairingHash(String hash);

  public abstract void onPairingConfirmed(String hash);

  public abstract void onPairingDeclined(String hash);

  public abstract void toggleFullScreen();

  public final BroadcastReceiver timeTickReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          refresh();
          // Reads the field once so that the null check and the call use the same fragment.
          final PlayerFragment fragment = playerFragment;
          if (fragment != null) {
            fragment.onClockTick();
          }
        }
      };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int smallestScreenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;

    // CrashReporter keeps this activity and reads its session and authenticator at the moment it
    // reports.
    Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
    this.databaseHelper = DatabaseHelper.getInstance(this);
    this.settingsStore = new SettingsStore(this);
    this.session = new ApiClient(this);
    this.authenticator = new Authenticator(this);
    this.unreadCounter = new UnreadCounter(this);
    this.channelLoader = new ChannelLoader(this);
    this.parentalControl = new ParentalControl(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes the reporter so it no longer holds this destroyed activity or reports through its
    // services.
    Thread.setDefaultUncaughtExceptionHandler(null);
    this.channelLoader.stopRefresher();
    this.channelLoader.listeners.clear();
    final Authenticator authenticator = this.authenticator;
    // The AtomicReference doubles as the monitor, and holding it is required for notify. notify
    // wakes the auth thread if it is waiting on this monitor, so it can see running set to false
    // before the reference is cleared.
    synchronized (authenticator.authThread) {
      if (authenticator.authThread.get() != null) {
        authenticator.authThread.get().running = false;
        authenticator.authThread.notify();
        authenticator.authThread.set(null);
      }
    }
    Glide.get(this).clearMemory();
    StringTable.current.set(null);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    paused = false;
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Clearing after super empties the saved state, so a recreated activity gets a bundle with no
    // saved fragment or view state.
    outState.clear();
  }

  @Override
  public void onStart() {
    super.onStart();
    final int viewOptions;

    // The immersive flags exist only from KitKat on; older releases get the same set without them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      viewOptions =
          View.SYSTEM_UI_FLAG_LOW_PROFILE
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_IMMERSIVE
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    } else {
      viewOptions =
          View.SYSTEM_UI_FLAG_LOW_PROFILE
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    getWindow().getDecorView().setSystemUiVisibility(viewOptions);

    final SettingsStore store = this.settingsStore;
    final IndexedRunnable callback = new IndexedRunnable(8, this);
    // Runs the settings store's task on a new thread, passing it the IndexedRunnable built above.
    new Thread(new KeyedTask(store, 5, callback)).start();

    final IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
    filter.addAction(Intent.ACTION_TIME_CHANGED);
    filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    // The time tick fires each minute. Time and timezone changes are added so that a manual clock
    // change also triggers refresh.
    registerReceiver(this.timeTickReceiver, filter);
    // Refreshing right away means the screen does not wait up to a minute for the first tick.
    refresh();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Recording the stop time, unregistering the receiver and suspending the authenticator are all
    // skipped together when paused is true.
    if (!paused) {
      stoppedAt = System.currentTimeMillis();
      unregisterReceiver(this.timeTickReceiver);
      authenticator.suspend();
    }
  }
}
