/*
 * Touch listener whose kind decides the target. For kind 0 the target is a PlayerFragment, and the
 * last-watched list is handled the same way FavoritesTouchListener handles favorites. For any
 * other kind the target is a MainActivity, and a press reloads the privacy policy.
 */
package app.player2;

import android.view.MotionEvent;
import android.view.View;

import br.tv.ole.oletv.MainActivity;

import app.epg.PlainWatchingAdapter;
import home.PrivacyPolicyTask;

public final class TouchDispatcher implements View.OnTouchListener {
  public final int kind;
  public final Object target;

  public TouchDispatcher(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    switch (kind) {
      case 0:
        PlayerFragment fragment = (PlayerFragment)target;
        PlainWatchingAdapter adapter = fragment.lastWatchedAdapter;
        boolean wasLongPressed;
        // Only the first touch after a long press passes through; clearing the flag makes the next
        // touch hide the buttons pane.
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
      default:
        MainActivity activity = (MainActivity)target;
        // On a press, the web view is cleared and scrolled to the top before PrivacyPolicyTask 0
        // starts on a new thread. Every event in this branch is consumed, pressed or not.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          activity.privacyPolicyWebView.clearView();
          activity.privacyPolicyWebView.scrollTo(0, 0);
          new Thread(new PrivacyPolicyTask(activity, 0)).start();
          return true;
        }
        return true;
    }
  }
}
