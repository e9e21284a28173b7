/*
 * Runnable that does one of three adapter refreshes, chosen by kind, on the object passed as
 * target. Kind 11 rebuilds a favorites list and its container, kind 13 refocuses a pager page, and
 * any other kind reloads messages. The target's runtime type must match the kind, because each
 * branch casts it without checking.
 */
package app.work;

import android.view.View;

import br.com.globallive.oletv.R;

import app.epg.GuidePagerAdapter;
import app.epg.MessageAdapter;
import app.epg.WatchingAdapter;
import app.player2.ScreenUpdateTask;

import java.util.ArrayList;

public final class CaseTask implements Runnable {
    public final int kind;
    public final Object target;

    public CaseTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 11: {
                WatchingAdapter adapter = (WatchingAdapter) target;
                // Copies the manager's favorites into a new list, so later changes to that
                // collection do not show up until this task runs again.
                adapter.favorites = new ArrayList<>(adapter.epgManager.favoriteChannels);
                adapter.host.rootLayout.findViewById(R.id.channelFavoritesContainer)
                        .setVisibility(adapter.favorites.size() > 0 ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
                // A pending index of zero or more means a screen update is still owed, so one is
                // posted to the host's UI handler after the list refresh.
                if (adapter.pendingIndex >= 0) {
                    adapter.host.uiHandler.post(new ScreenUpdateTask(adapter.host, 12));
                }
                break;
            }
            case 13: {
                GuidePagerAdapter adapter = (GuidePagerAdapter) target;
                adapter.focusPage(adapter.pager.getCurrentItem());
                break;
            }
            default: {
                MessageAdapter adapter = (MessageAdapter) target;
                // Assigns the unread counter's own list rather than a copy, so the adapter and the
                // counter share that list.
                adapter.messages = adapter.host.host.unreadCounter.messages;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
