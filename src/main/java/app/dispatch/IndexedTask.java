/*
 * Runs one of two deferred actions chosen by kind: kind 1 uses index as the newest message log id
 * and, when it exceeds the stored id, fetches newer messages for the UnreadCounter target and
 * refreshes its unread count; any other kind passes index to the RadioChannelAdapter target as its
 * pending focus.
 */
package app.dispatch;

import app.auth.ApiClient;

import config.StringTable;

import app.content.BackgroundTask;
import app.content.UnreadCounter;

import app.epg.RadioChannelAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Runnable that performs one of several deferred actions on a target object
 * with an int argument; {@code kind} selects the action.
 */
public final class IndexedTask implements Runnable {

    public final Object target;
    public final int index;
    public final int kind;

    /**
     * Parameter order is index, then kind, then the object stored as target.
     */
    public IndexedTask(int index, int kind, Object payload) {
        this.kind = kind;
        this.target = payload;
        this.index = index;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                final UnreadCounter counter = (UnreadCounter) target;
                final int messageLogId = index;
                synchronized (counter) {
                    final String cachedValue = counter.settings.getOrCreateEntry("MessageLoader", "messageLogId").value;
                    // A missing setting counts as 0, so index 5 with nothing stored triggers a
                    // fetch, while index 5 with 5 stored does not.
                    final int cachedId = cachedValue != null ? Integer.parseInt(cachedValue) : 0;
                    boolean newMessagesExist = false;
                    if (messageLogId > cachedId) {
                        final ApiClient api = counter.context.session;
                        final String path = StringTable.get(21);
                        final ApiClient.Request request = api.new Request(path);
                        final String storedId = counter.settings.getOrCreateEntry("MessageLoader", "messageLogId").value;
                        request.putInt(storedId != null ? Integer.parseInt(storedId) : 0,
                                "lastMessageLogId");
                        final JSONObject response = request.execute();
                        final AtomicBoolean newMessagesExistRef = new AtomicBoolean(false);
                        // The flag goes to the transaction task and is read back once
                        // runInTransaction returns; it stays false unless that task sets it.
                        counter.context.databaseHelper.runInTransaction(new BackgroundTask(counter, response, newMessagesExistRef, 0));
                        newMessagesExist = newMessagesExistRef.get();
                    }
                    // An unloaded counter is refreshed even when no new messages arrived.
                    if (newMessagesExist || !counter.loaded) {
                        counter.refreshUnread();
                    }
                }
                return;
            }
            default: {
                ((RadioChannelAdapter) target).applyPendingFocus(
                        index);
                return;
            }
        }
    }
}
