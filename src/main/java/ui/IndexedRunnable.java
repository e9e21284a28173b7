/*
 * Runs one small UI action chosen by kind on target, whose type each kind fixes; a wrong pairing
 * throws ClassCastException. Kinds 7 and 16 act on player fragments, 8 starts authentication on
 * the host activity, 9 schedules a player poll and 11 refocuses the guide's current page. Kinds 13
 * to 15 each remove a pane from the fragment's root layout. Every other kind, 10 and 12 included,
 * invalidates target as a View.
 */
package ui;

import android.view.View;

import app.epg.GuidePagerAdapter;
import app.player.PlayerFragment;
import app.player.PlayerHostActivity;

import br.com.globallive.oletv.R;
import br.tv.ole.core.player.MediaPlayer;

public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7: {
                PlayerFragment fragment = (PlayerFragment) target;
                fragment.showMessage(fragment.getString(R.string.recording_not_available));
                return;
            }
            case 8:
                ((PlayerHostActivity) target).authenticator.startAuthentication();
                return;
            case 9:
                ((MediaPlayer) target).schedulePoll();
                return;
            case 11: {
                GuidePagerAdapter adapter = (GuidePagerAdapter) target;
                adapter.focusPage(adapter.pager.getCurrentItem());
                return;
            }
            case 13: {
                app.player2.PlayerFragment fragment = (app.player2.PlayerFragment) target;
                // The field is cleared after removal so later checks of reminderPane see null;
                // cases 14 and 15 do the same for the menu and synopsis panes.
                fragment.rootLayout.removeView(fragment.reminderPane);
                fragment.reminderPane = null;
                return;
            }
            case 14: {
                app.player2.PlayerFragment fragment = (app.player2.PlayerFragment) target;
                fragment.rootLayout.removeView(fragment.menuPane);
                fragment.menuPane = null;
                return;
            }
            case 15: {
                app.player2.PlayerFragment fragment = (app.player2.PlayerFragment) target;
                fragment.rootLayout.removeView(fragment.synopsisPane);
                fragment.synopsisPane = null;
                return;
            }
            case 16:
                ((app.player2.PlayerFragment) target).closeRecordingList(false);
                return;
            default:
                ((View) target).invalidate();
        }
    }
}
