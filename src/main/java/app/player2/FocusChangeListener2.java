/*
 * Forwards menu focus changes to the owning PlayerFragment: for actionIndex 0, 1 or any other
 * value, the view and focus flag go to the same static onMenuFocusChanged call.
 */
package app.player2;

import android.view.View;

public final class FocusChangeListener2 implements View.OnFocusChangeListener {
    public final int actionIndex;
    public final PlayerFragment owner;

    public FocusChangeListener2(PlayerFragment owner, int actionIndex) {
        this.actionIndex = actionIndex;
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // The index changes no outcome here, so a new index needs no new case.
        switch (this.actionIndex) {
            case 0:
                PlayerFragment.onMenuFocusChanged(this.owner, view, hasFocus);
                return;
            case 1:
                PlayerFragment.onMenuFocusChanged(this.owner, view, hasFocus);
                return;
            default:
                PlayerFragment.onMenuFocusChanged(this.owner, view, hasFocus);
                return;
        }
    }
}
