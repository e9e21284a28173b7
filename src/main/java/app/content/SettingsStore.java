/*
 * Keeps settings in a two-level in-memory map, from namespace to key to ChannelEntry, and writes
 * each created or changed entry to the parameter table through StoreTask. Reads go through
 * getOrCreateEntry, which creates and persists an entry on a cache miss, so the first read of an
 * unknown key also writes a row. Writes update the cached entry under the cache lock and then
 * persist it: from the main thread on a new thread, otherwise synchronously in a database
 * transaction.
 */
package app.content;

import android.os.Looper;

import app.dispatch.KeyedTask;
import app.persistence.ParameterDao;
import app.player.PlayerHostActivity;

import br.tv.ole.core.persistence.DatabaseHelper;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import app.model.ChannelEntry;

/**
 * Caches persisted preferences and parameters
 */
public final class SettingsStore {
    /**
     * Synchronized, and also locked explicitly around each get-then-put sequence, so two threads
     * can't create separate entries for the same key.
     */
    public final Map<String, Map<String, ChannelEntry>> cache = Collections.synchronizedMap(new TreeMap<>());
    public final PlayerHostActivity context;
    public final DatabaseHelper database;
    public final ParameterDao parameterDao;

    public SettingsStore(PlayerHostActivity context) {
        this.context = context;
        this.database = this.context.databaseHelper;
        this.parameterDao = this.database.getParameterDao();
    }

    /**
     * Returns the parameter from the given namespace and key, creating and persisting an empty one when missing
     *
     * @param namespace Parameter namespace
     * @param key       Parameter key
     * @return parameter entry
     */
    public final ChannelEntry getOrCreateEntry(String namespace, String key) {
        ChannelEntry entry;
        synchronized (this.cache) {
            Object namespaceMap = this.cache.get(namespace);
            if (namespaceMap == null) {
                namespaceMap = new TreeMap();
                this.cache.put(namespace, (Map) namespaceMap);
            }
            entry = (ChannelEntry) ((Map) namespaceMap).get(key);
            if (entry == null) {
                entry = new ChannelEntry(namespace, key);
                ((Map) namespaceMap).put(key, entry);
                // Database work stays off the main thread: there a new thread runs StoreTask type
                // 0, which opens the transaction itself. Elsewhere the write runs in a transaction
                // on the calling thread while the cache lock is still held.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    new Thread(new StoreTask(this, entry, 0)).start();
                } else {
                    this.database.runInTransaction(new StoreTask(this, entry, 1));
                }
            }
        }
        return entry;
    }

    public final boolean getBoolean(String namespace, String key, boolean defaultValue) {
        String value = getOrCreateEntry(namespace, key).value;
        // Boolean.parseBoolean accepts only true, in any case; other stored text reads as false,
        // and the default applies only when the value is null.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public final String getString(String namespace, String key, String defaultValue) {
        String value = getOrCreateEntry(namespace, key).value;
        return value != null ? value : defaultValue;
    }

    public final void putString(String namespace, String key, String value) {
        ChannelEntry entry;
        synchronized (this.cache) {
            Object namespaceMap = this.cache.get(namespace);
            if (namespaceMap == null) {
                namespaceMap = new TreeMap();
                this.cache.put(namespace, (Map) namespaceMap);
            }
            entry = (ChannelEntry) ((Map) namespaceMap).get(key);
            if (entry == null) {
                entry = new ChannelEntry(namespace, key);
                ((Map) namespaceMap).put(key, entry);
            }
            // The in-memory value changes under the lock; persisting happens after the lock is
            // released.
            entry.setValue(value);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // From the main thread the write is handed to KeyedTask type 6 on a new thread, so the
            // cached value is visible before the row is written.
            new Thread(new KeyedTask(this, 6, entry)).start();
            return;
        }
        this.database.runInTransaction(new StoreTask(this, entry, 1));
    }
}
