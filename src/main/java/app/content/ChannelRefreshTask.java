/*
 * Adds a channel to, or removes it from, the loader's most-recently-watched list and tells the
 * channel listeners. Both paths lock recentChannels and save the channel's lastWatched through the
 * channel DAO. They then lock listeners and give each one a copy of the list. The add path keeps
 * at most ten entries, newest first.
 */
package app.content;

import app.model.Channel;
import app.player.PlayerHostActivity;

import java.util.ArrayList;

public final class ChannelRefreshTask implements Runnable {
    public final ChannelLoader loader;
    public final Channel channel;
    // 0 drops the channel from the recent list, any other value adds it
    public final int action;

    /** Puts an eligible channel at the head of the recent list and notifies the listeners. */
    private void addToRecent() {
        ChannelLoader channelLoader = this.loader;
        Channel channel = this.channel;
        synchronized (channelLoader.recentChannels) {
            // Eligible only if not favourite, not hidden, not radio, numbered other than "000", and
            // at least 5000 ms past lastEpgUpdate.
            boolean eligible = !channel.favorite && !channel.isHidden() && !channel.isRadio() && !"000".equals(channel.number) && System.currentTimeMillis() - channel.lastEpgUpdate >= 5000;
            if (eligible) {
                channel.lastWatched = System.currentTimeMillis();
            }
            if (eligible) {
                PlayerHostActivity appContext = channelLoader.context;
                appContext.databaseHelper.getChannelDao().update(channel);
                // A channel already at the head is saved, but the list and listeners are left
                // alone. Otherwise it moves to the front, and the oldest entry is dropped only
                // when the list holds 10 without it. Example: 10 entries without the channel leave
                // 10 again; with the channel, removing it leaves 9 and nothing is dropped.
                if (!(channelLoader.recentChannels.size() != 0 && channel.equals(channelLoader.recentChannels.peekFirst()))) {
                    channelLoader.recentChannels.remove(channel);
                    if (channelLoader.recentChannels.size() == 10) {
                        channelLoader.recentChannels.removeLast();
                    }
                    channelLoader.recentChannels.addFirst(channel);
                    try {
                        // wait releases the recentChannels lock for up to 2000 ms, or until
                        // notified, so other threads may change the list before listeners get
                        // their copy; an interrupt is ignored.
                        channelLoader.recentChannels.wait(2000);
                    } catch (InterruptedException e) {
                    }
                    // Locks are taken recentChannels first, then listeners, as in the removal
                    // path; other code must take them in the same order.
                    synchronized (channelLoader.listeners) {
                        for (ChannelLoader.ChannelListener listener : channelLoader.listeners) {
                            listener.onRecentChanged(new ArrayList(channelLoader.recentChannels));
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ChannelLoader channelLoader = this.loader;
                Channel channel = this.channel;
                synchronized (channelLoader.recentChannels) {
                    // Only a channel present in the list is reset to lastWatched 0, saved and
                    // removed.
                    if (channelLoader.recentChannels.contains(channel)) {
                        channel.lastWatched = 0;
                        PlayerHostActivity appContext = channelLoader.context;
                        appContext.databaseHelper.getChannelDao().update(channel);
                        channelLoader.recentChannels.remove(channel);
                        synchronized (channelLoader.listeners) {
                            for (ChannelLoader.ChannelListener listener : channelLoader.listeners) {
                                listener.onRecentChanged(new ArrayList(channelLoader.recentChannels));
                            }
                        }
                    }
                }
                return;
            default:
                addToRecent();
                return;
        }
    }

    /**
     * loader and channel must be non-null, since both paths dereference them.
     */
    public ChannelRefreshTask(ChannelLoader loader, Channel channel, int action) {
        this.action = action;
        this.loader = loader;
        this.channel = channel;
    }
}
