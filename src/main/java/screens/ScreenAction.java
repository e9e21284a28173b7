/*
 * Replaces the video container's content with one authentication screen chosen by kind. It reuses
 * ScreenTask.show to inflate the layout and set its message. It changes views, so it must run on
 * the UI thread. Any kind other than 1, 2 or 3 shows the suspended message.
 */
package screens;

import android.view.View;
import android.widget.TextView;

import app.player2.EditorActionListener;

import br.com.globallive.oletv.R;
import br.tv.ole.oletv.MainActivity;

/**
 * Shows the screen of an authentication state in the video container: 1 updating, 2 activation
 * code and sign-in form, 3 account inactive with a retry button, 4 standby.
 */
public final class ScreenAction implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public ScreenAction(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                ScreenTask.show(activity, R.layout.screen_status, R.string.screen_updating);
                return;
            case 2: {
                // The activation code is formatted from the authenticator's requestId as it is
                // when this runs.
                final View screen = ScreenTask.show(activity, R.layout.screen_login, R.string.screen_waiting);
                ((TextView) screen.findViewById(R.id.activationCode)).setText(
                        activity.getString(R.string.activation_code, activity.authenticator.requestId));
                ((TextView) screen.findViewById(R.id.loginPassword)).setOnEditorActionListener(
                        new EditorActionListener(1, activity));
                // Focus starts on the username field. The sign-in test types there, then moves
                // down to the password and on to the submit control.
                screen.findViewById(R.id.loginUsername).requestFocus();
                return;
            }
            case 3: {
                final View button = ScreenTask.show(activity, R.layout.screen_status, R.string.screen_inactive)
                        .findViewById(R.id.screenButton);
                // Only this case and ScreenTask's error case make the button visible. Focusing it
                // lets the remote's OK press reach it right away.
                button.setVisibility(View.VISIBLE);
                button.requestFocus();
                return;
            }
            default:
                ScreenTask.show(activity, R.layout.screen_status, R.string.screen_suspended);
                return;
        }
    }
}
