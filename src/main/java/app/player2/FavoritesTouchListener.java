/*
 * Touch listener for the favorites list. A touch that follows a long press only clears the
 * adapter's long-press flag and lets the event pass on. Any other touch hides the buttons pane and
 * consumes the event.
 */
package app.player2;

import android.view.MotionEvent;
import android.view.View;

import app.epg.WatchingAdapter;

public final class FavoritesTouchListener implements View.OnTouchListener {
  public final PlayerFragment fragment;

  public FavoritesTouchListener(PlayerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    WatchingAdapter adapter = fragment.favoritesAdapter;
    boolean wasLongPressed;
    // The flag is reset here, so only the first touch after a long press passes through.
    if (adapter.longPressed) {
      adapter.longPressed = false;
      wasLongPressed = true;
    } else {
      wasLongPressed = false;
    }
    if (!wasLongPressed) {
      fragment.hideButtonsPane();
      return true;
    }
    return false;
  }
}
