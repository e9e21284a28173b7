/*
 * Binds a ChannelEntry into an INSERT OR ABORT on the Parameter table, with placeholders 1 to 3
 * holding category, field and value in that order.
 */
package app.persistence;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.ChannelEntry;

import br.tv.ole.core.persistence.DatabaseHelper;

public final class ParameterInsertionAdapter extends EntityInsertionAdapter<ChannelEntry> {
  public ParameterInsertionAdapter(final DatabaseHelper __db) {
    super(__db);
  }

  @Override()
  public String createQuery() {
    // With ABORT, a row that breaks a table constraint makes the insert throw instead of replacing
    // the existing row.
    return "INSERT OR ABORT INTO `Parameter` (`category`,`field`,`value`) VALUES (?,?,?)";
  }

  @Override()
  public void bind(final SupportSQLiteStatement statement, final ChannelEntry entity) {
    // Each of the three strings may be null and is then stored as SQL NULL.
    if (entity.category == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.category);
    }
    if (entity.field == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.field);
    }
    if (entity.value == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.value);
    }
  }
}
