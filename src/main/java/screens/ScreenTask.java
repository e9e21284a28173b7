/*
 * Shows one authentication status screen in the activity's video container, chosen by kind. It
 * also provides show, which ScreenAction reuses. show clears the container, inflates the layout
 * without attaching it, sets the screenMessage text and then adds the view, so the container holds
 * just the new screen. Any kind other than 1, 2 or 3 shows the stopped message.
 */
package screens;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.globallive.oletv.R;
import br.tv.ole.oletv.MainActivity;

/**
 * Shows the screen of an authentication state in the video container: 1 connecting, 2 error with a
 * retry button, 3 loading, 4 activation refused.
 */
public final class ScreenTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public ScreenTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public static View show(MainActivity activity, int layoutId, int textId) {
        final ViewGroup container = activity.videoFragmentContainer;
        container.removeAllViews();
        // With attachToRoot false, inflate returns the screen itself, laid out with the
        // container's params, and addView below attaches it. That lets show return the screen
        // rather than the container.
        final View screen = activity.getLayoutInflater().inflate(layoutId, container, false);
        ((TextView) screen.findViewById(R.id.screenMessage)).setText(textId);
        container.addView(screen);
        return screen;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                show(activity, R.layout.screen_status, R.string.screen_connecting);
                return;
            case 2: {
                final View button = show(activity, R.layout.screen_status, R.string.screen_error)
                        .findViewById(R.id.screenButton);
                // Made visible and focused so the remote's OK press lands on it; cases 1, 3 and
                // the default leave it as inflated.
                button.setVisibility(View.VISIBLE);
                button.requestFocus();
                return;
            }
            case 3:
                show(activity, R.layout.screen_status, R.string.screen_loading);
                return;
            default:
                show(activity, R.layout.screen_status, R.string.screen_stopped);
                return;
        }
    }
}
