/*
 * Runs one of several UI and data actions chosen by kind, casting target and payload to the types
 * that kind expects. Kinds not listed, such as 2 or 8, do nothing. The cases toggle a favourite
 * channel, show a synopsis, switch or report on the player, and refresh guide adapters. Others
 * mark a message read and show or hide the last-watched strip and the favourite icon.
 */
package app.tasks;

import android.view.View;
import android.widget.ImageView;

import app.auth.ApiClient;
import app.auth.Authenticator;
import app.content.ActionHandler;
import app.content.ChannelLoader;
import app.content.UnreadCounter;
import app.epg.EpgPagerAdapter;
import app.epg.GuidePagerAdapter;
import app.model.Channel;
import app.model.Message;
import app.model.PlayerHost;
import app.model.RecordingItem;
import app.model.SynopsisItem;
import app.player2.EpgFragment;
import app.player2.PlayerFragment;
import app.player2.ScreenUpdateTask;

import br.com.globallive.oletv.R;
import br.tv.ole.core.player.MediaPlayer;

import config.StringTable;

import java.util.ArrayList;
import java.util.List;

public final class SwitchTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object payload;

    public SwitchTask(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                ChannelLoader loader = (ChannelLoader) this.target;
                Channel channel = (Channel) this.payload;
                // The size check and the toggle happen under the favourites lock, so two
                // concurrent toggles cannot both pass the limit.
                synchronized (loader.favoriteChannels) {
                    // A new favourite is refused once ten are stored.
                    if (!channel.favorite && loader.favoriteChannels.size() >= 10) {
                        // A refused toggle changes nothing, but listeners still get
                        // onRefreshFinished.
                        synchronized (loader.listeners) {
                            for (ChannelLoader.ChannelListener listener : loader.listeners) {
                                listener.onRefreshFinished();
                            }
                        }
                        return;
                    }
                    channel.favorite = !channel.favorite;
                    if (channel.favorite) {
                        loader.favoriteChannels.add(channel);
                    } else {
                        // Channel equality is by id, so this removes the entry with the same id.
                        loader.favoriteChannels.remove(channel);
                    }
                }
                // The database write and the notifications run outside the favourites lock.
                loader.context.databaseHelper.getChannelDao().update(channel);
                synchronized (loader.listeners) {
                    for (ChannelLoader.ChannelListener listener : loader.listeners) {
                        listener.onChannelChanged(channel);
                    }
                }
                return;
            }
            case 3: {
                ActionHandler actionHandler = (ActionHandler) this.target;
                // The synopsis is dropped if the handler no longer has a fragment.
                if (actionHandler.listener != null) {
                    actionHandler.listener.showSynopsis((SynopsisItem) this.payload);
                }
                return;
            }
            case 4:
                ((MediaPlayer) this.target).setCurrentItem((RecordingItem) this.payload);
                return;
            case 5: {
                MediaPlayer mediaPlayer = (MediaPlayer) this.target;
                PlayerHost item = (PlayerHost) this.payload;
                // Only the item still playing reports its progress.
                if (mediaPlayer.playerCallback != null && item != null && item.equals(mediaPlayer.currentItem.get())) {
                    mediaPlayer.playerCallback.showProgress(mediaPlayer.getProgress(), mediaPlayer.getPositionTimecode(), mediaPlayer.getDurationTimecode());
                }
                return;
            }
            case 6: {
                EpgPagerAdapter adapter = (EpgPagerAdapter) this.target;
                adapter.channels = (List<Channel>) this.payload;
                adapter.notifyDataSetChanged();
                adapter.bindHolders();
                return;
            }
            case 7:
                GuidePagerAdapter.PageHolder.refreshPrograms((GuidePagerAdapter.PageHolder) this.payload);
                return;
            case 9:
                ((EpgFragment) this.target).channelAdapter.scrollToChannel((Channel) this.payload);
                return;
            case 10:
                ((PlayerFragment) this.target).player.setCurrentItem((PlayerHost) this.payload);
                return;
            case 11: {
                final PlayerFragment fragment = (PlayerFragment) this.target;
                final Message message = (Message) this.payload;
                final UnreadCounter counter = fragment.host.unreadCounter;
                // The timestamp is set on the calling thread before the worker starts, so the
                // message object is already marked read.
                message.read = System.currentTimeMillis();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The worker saves the message, recounts unread, tells the server, then
                        // posts screen update 7 to the fragment's UI handler. The local save
                        // stands even if the request fails, and its reply is ignored.
                        counter.context.databaseHelper.getMessageDao().update(message);
                        counter.refreshUnread();
                        ApiClient.Request request = counter.context.session.new Request(StringTable.get(23));
                        request.putString("messageId", message.id);
                        // execute() runs directly because this is not the main thread, blocking
                        // this worker until the reply or a timeout of 5 s to connect and 10 s to
                        // read.
                        request.execute();
                        fragment.uiHandler.post(new ScreenUpdateTask(fragment, 7));
                    }
                }).start();
                return;
            }
            case 12: {
                PlayerFragment fragment = (PlayerFragment) this.target;
                ArrayList list = (ArrayList) this.payload;
                // The strip shows only for a non-empty list in the ADVANCED UI mode.
                boolean shown = list.size() > 0 && fragment.host.authenticator.uiMode == Authenticator.UiMode.ADVANCED;
                fragment.rootLayout.findViewById(R.id.channelLastWatchedContainer).setVisibility(shown ? View.VISIBLE : View.GONE);
                // Focus goes back into the strip after a long press removed one of its channels.
                if (fragment.lastWatchedAdapter.pendingIndex >= 0) {
                    fragment.uiHandler.post(new ScreenUpdateTask(fragment, 9));
                }
                return;
            }
            case 13: {
                PlayerFragment fragment = (PlayerFragment) this.target;
                Channel channel = (Channel) this.payload;
                // Only the playing channel's icon changes, and equals compares ids.
                if (channel.equals(fragment.player.getCurrentItem())) {
                    ((ImageView) fragment.buttonsPane.findViewById(R.id.buttonsPaneFavoritesIcon))
                            .setImageResource(channel.favorite ? R.drawable.icon_favorites_on : R.drawable.icon_favorites);
                }
                return;
            }
        }
    }
}
