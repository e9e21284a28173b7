/*
 * Keeps reminders for programme starts. A background thread loads them from the DAO into a
 * per-channel index of start times. It then repeatedly takes the earliest stored reminder, deletes
 * it once its start has passed, and posts it to the listener's handler. The thread starts in the
 * constructor and stops after close(). The index is guarded by its own monitor, apart from the
 * lock the thread holds while running and releases only while waiting.
 */
package app.content;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import app.dispatch.KeyedTask;
import app.model.Reminder;
import app.persistence.ReminderDao;
import app.player2.PlayerFragment;

public final class ReminderStore {

    public final Object lock = new Object();
    public final Map<Integer, Set<Long>> reminders = new TreeMap<>();
    public final ReminderDao dao;
    public final Callback callback;
    public PlayerFragment listener;

    public ReminderStore(PlayerFragment fragment) {
        this.listener = fragment;
        this.dao = fragment.host.databaseHelper.getReminderDao();
        this.callback = new Callback(this);
        new Thread(this.callback, "ReminderThread").start();
    }

    /**
     * Setting the flag under the lock and notifying wakes the thread from wait, so it sees running
     * false at the loop check and exits instead of sleeping until the next reminder.
     */
    public final void close() {
        synchronized (lock) {
            callback.running = false;
            lock.notify();
        }
    }

    /** Notes a reminder in the in-memory index of reminder start times per channel. */
    public final void index(Reminder reminder) {
        synchronized (reminders) {
            Set<Long> starts = reminders.get(reminder.channelId);
            if (starts == null) {
                starts = new HashSet<>();
                reminders.put(reminder.channelId, starts);
            }
            starts.add(reminder.start);
        }
    }

    /** Takes a reminder out of the in-memory index. */
    public final void unindex(Reminder reminder) {
        synchronized (reminders) {
            Set<Long> starts = reminders.get(reminder.channelId);
            if (starts != null) {
                starts.remove(reminder.start);
            }
        }
    }

    /**
     * Loads the stored reminders, then waits for the earliest one and hands it to the listener
     * when its programme starts.
     */
    public static final class Callback implements Runnable {
        public final ReminderStore store;
        public boolean running = true;

        public Callback(ReminderStore store) {
            this.store = store;
        }

        @Override
        public final void run() {
            synchronized (store.lock) {
                for (Reminder reminder : store.dao.getAll()) {
                    store.index(reminder);
                }
                while (running) {
                    Reminder first = store.dao.getFirst();
                    long now = System.currentTimeMillis();
                    // Starts are compared with the wall clock in milliseconds; a reminder already
                    // due is handled at once, without waiting.
                    if (first != null && first.start <= now) {
                        store.dao.delete(first);
                        store.unindex(first);
                        if (store.listener != null) {
                            store.listener.handler.post(new KeyedTask(this, 7, first));
                        }
                    } else {
                        try {
                            // Sleeps until the earliest start, e.g. 90000 ms for a reminder 90 s
                            // ahead; with no reminder, wait(0) sleeps until notified.
                            store.lock.wait(first != null ? first.start - now : 0);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }
    }
}
