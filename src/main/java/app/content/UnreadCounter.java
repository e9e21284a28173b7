/*
 * Reloads every stored message, counts those whose read time is still 0 as unread, publishes the
 * list and count, and then notifies the activity. Its settings store also holds the last message
 * log id applied by the message sync.
 */
package app.content;

import app.player.PlayerHostActivity;

import java.util.ArrayList;
import java.util.List;

import app.model.Message;

public final class UnreadCounter {
    public final SettingsStore settings;
    public final PlayerHostActivity context;
    public List<Message> messages = new ArrayList<>();
    public int unreadCount;
    public boolean loaded = false;

    public UnreadCounter(PlayerHostActivity context) {
        this.context = context;
        this.settings = this.context.settingsStore;
    }

    public final void refreshUnread() {
        final List<Message> messages = context.databaseHelper.getMessageDao().getAll();
        int newUnreads = 0;
        for (Message msg : messages) {
            if (msg.read == 0L) {
                newUnreads++;
            }
        }
        this.messages = messages;
        this.unreadCount = newUnreads;
        this.loaded = true;
        context.onMessagesLoaded();
    }
}
