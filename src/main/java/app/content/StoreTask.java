/*
 * Writes one settings entry to the parameter table as an upsert. Type 0 only wraps a type 1 task
 * in a database transaction. Any other type looks the row up by category and field, updating it
 * when found and inserting it otherwise.
 */
package app.content;

import app.persistence.ParameterDao;

import app.model.ChannelEntry;

public final class StoreTask implements Runnable {

    public final int taskType;
    public final SettingsStore owner;
    public final ChannelEntry entry;

    @Override
    public final void run() {
        switch (this.taskType) {
            default: {
                SettingsStore settingsStore = this.owner;
                ChannelEntry entry = this.entry;
                ParameterDao parameterDao = settingsStore.parameterDao;
                if (parameterDao.findByCategoryAndField(entry.category, entry.field) != null) {
                    parameterDao.update(entry);
                    return;
                }
                parameterDao.insert(entry);
                return;
            }
            // Type 0 leaves the switch and reaches the code below, which reruns the same entry as
            // type 1 inside runInTransaction.
            case 0: 
        }
        SettingsStore settingsStore = this.owner;
        StoreTask task = new StoreTask(settingsStore, this.entry, 1);
        settingsStore.database.runInTransaction(task);
    }

    public StoreTask(SettingsStore settingsStore, ChannelEntry entry, int taskType) {
        this.taskType = taskType;
        this.owner = settingsStore;
        this.entry = entry;
    }
}
