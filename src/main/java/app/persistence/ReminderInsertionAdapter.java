/*
 * Binds a Reminder's channelId and start into an INSERT OR ABORT on the Reminder table. A
 * constraint conflict makes the insert throw instead of replacing the row.
 */
package app.persistence;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.Reminder;

import br.tv.ole.core.persistence.DatabaseHelper;

public final class ReminderInsertionAdapter extends EntityInsertionAdapter<Reminder> {
  public ReminderInsertionAdapter(final DatabaseHelper __db) {
    super(__db);
  }

  @Override()
  public String createQuery() {
    return "INSERT OR ABORT INTO `Reminder` (`channelId`,`start`) VALUES (?,?)";
  }

  @Override()
  public void bind(final SupportSQLiteStatement statement, final Reminder entity) {
    statement.bindLong(1, entity.channelId);
    statement.bindLong(2, entity.start);
  }
}
