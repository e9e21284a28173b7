/*
 * Deletes Reminder rows whose channelId and start both equal the entity's values. A row that
 * differs in either value is kept.
 */
package app.persistence;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.Reminder;

import br.tv.ole.core.persistence.DatabaseHelper;

public final class ReminderDeletionAdapter extends EntityDeletionOrUpdateAdapter<Reminder> {
  public ReminderDeletionAdapter(final DatabaseHelper __db) {
    super(__db);
  }

  @Override()
  public String createQuery() {
    return "DELETE FROM `Reminder` WHERE `channelId` = ? AND `start` = ?";
  }

  @Override()
  public void bind(final SupportSQLiteStatement statement, final Reminder entity) {
    // Both values are bound as longs, in the same order as the WHERE clause.
    statement.bindLong(1, entity.channelId);
    statement.bindLong(2, entity.start);
  }
}
