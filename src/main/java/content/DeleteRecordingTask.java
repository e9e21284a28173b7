/*
 * Deletes a reminder in two steps chosen by kind. Kind 0 deletes the record and unindexes it under
 * the store's lock, then posts kind 1 to the listener's handler; kind 1, or any other kind,
 * updates the synopsis play button. With no listener, the button update is skipped.
 */
package content;

import app.content.ReminderStore;
import app.model.Reminder;
import app.model.SynopsisItem;

public final class DeleteRecordingTask implements Runnable {
    public final ReminderStore store;
    public final SynopsisItem item;
    public final int kind;

    public DeleteRecordingTask(ReminderStore store, SynopsisItem item, int kind) {
        this.store = store;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Reminder reminder = new Reminder();
                // The reminder is built only from channel id and start time, which is enough for
                // the DAO to find the record to delete.
                reminder.channelId = item.program.channel.id;
                reminder.start = item.start;
                synchronized (store.lock) {
                    store.dao.delete(reminder);
                    store.unindex(reminder);
                    // notify wakes one thread waiting on the store's lock after the delete and
                    // unindex are both done.
                    store.lock.notify();
                }
                if (store.listener != null) {
                    store.listener.handler.post(new DeleteRecordingTask(store, item, 1));
                }
                break;
            }
            default:
                if (store.listener != null) {
                    store.listener.updateSynopsisPlayButton(item);
                }
                break;
        }
    }
}
