/*
 * Click listener whose kind picks the action: kinds 0 and 1 both pass the clicked view to
 * PlayerFragment.onKeyLabelClick, and any other kind hides the reminders.
 */
package app.player2;

import android.view.View;

public final class ButtonClickListener2 implements View.OnClickListener {
  public final int kind;
  public final PlayerFragment fragment;

  public ButtonClickListener2(PlayerFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View v) {
    switch (kind) {
      case 0:
        PlayerFragment.onKeyLabelClick(fragment, v);
        break;
      case 1:
        PlayerFragment.onKeyLabelClick(fragment, v);
        break;
      default:
        fragment.hideReminders();
    }
  }
}
