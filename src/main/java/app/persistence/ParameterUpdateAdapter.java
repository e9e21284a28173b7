/*
 * Rewrites the category, field and value of the Parameter row matching the entry's category and
 * field.
 */
package app.persistence;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.ChannelEntry;

import br.tv.ole.core.persistence.DatabaseHelper;

public final class ParameterUpdateAdapter extends EntityDeletionOrUpdateAdapter<ChannelEntry> {
  public ParameterUpdateAdapter(final DatabaseHelper __db) {
    super(__db);
  }

  @Override()
  public String createQuery() {
    // Placeholders 4 and 5 form the WHERE key, and 1 and 2 set the same columns from the same
    // fields, so a matched row keeps its key and only value changes.
    return "UPDATE OR ABORT `Parameter` SET `category` = ?,`field` = ?,`value` = ? WHERE `category` = ? AND `field` = ?";
  }

  @Override()
  public void bind(final SupportSQLiteStatement statement, final ChannelEntry entity) {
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
    // The key is rebound from the same fields as placeholders 1 and 2. A null category or field
    // matches no row, so nothing is updated.
    if (entity.category == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.category);
    }
    if (entity.field == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.field);
    }
  }
}
