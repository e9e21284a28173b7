package app.content;

import app.persistence.ParameterDao;

import app.model.ChannelEntry;

/**
 * Type 0 opens a transaction that reruns this task as type 1. Any other type does the upsert
 * directly, so it must already be running inside a transaction.
 */
public final class StoreTask implements Runnable {

    public final int taskType;
    public final SettingsStore owner;
    public final ChannelEntry entry;

    @Override
    public final void run() {
        switch (this.taskType) {
            default: {
                SettingsStore customSettings = this.owner;
                ChannelEntry attr = this.entry;
                ParameterDao customSettingsDao = customSettings.store;
                // Updates when a row exists for the category and field, otherwise inserts, so each
                // pair stays unique.
                if (customSettingsDao.findByCategoryAndField(attr.category, attr.field) != null) {
                    customSettingsDao.update(attr);
                    return;
                }
                customSettingsDao.insert(attr);
                return;
            }
            case 0: 
        }
        SettingsStore customSettings = this.owner;
        StoreTask task = new StoreTask(customSettings, this.entry, 1);
        customSettings.database.runInTransaction(task);
    }

    public StoreTask(SettingsStore settingsStore, ChannelEntry entry2, int taskType) {
        this.taskType = taskType;
        this.owner = settingsStore;
        this.entry = entry2;
    }
}
