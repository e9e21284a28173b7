/*
 * Handles the keyboard's Done action for two text fields chosen by id. Id 0, with a PlayerFragment
 * host, clicks the change-password confirm button in the menu pane. Any other id, with a
 * MainActivity host, calls login(null). Other action ids are ignored. False is always returned, so
 * the event is never reported as consumed and the TextView's default editor handling still runs.
 */
package app.player2;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import br.com.globallive.oletv.R;
import br.tv.ole.oletv.MainActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final Object host;
    public final int id;

    public EditorActionListener(int id, Object host) {
        this.id = id;
        this.host = host;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (this.id) {
            case 0:
                PlayerFragment playerFragment = (PlayerFragment) this.host;
                int i2 = PlayerFragment.DEFAULT_INDEX2;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    View view = playerFragment.menuPane;
                    // With no menu pane, Done does nothing for this field.
                    if (view != null) {
                        view.findViewById(R.id.menuButtonChangePasswordConfirm).performClick();
                    }
                }
                break;
            default:
                MainActivity mainActivity = (MainActivity) this.host;
                int i3 = MainActivity.DEFAULT_VALUE;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mainActivity.login(null);
                }

                break;

        }
        return false;
    }
}
