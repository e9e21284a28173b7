/*
 * Deletes Message rows by id, binding the entity's id as the only placeholder. A null id binds
 * NULL, which no `id = ?` comparison matches, so nothing is deleted.
 */
package app.persistence;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.Message;

import br.tv.ole.core.persistence.DatabaseHelper;

public final class MessageDeletionAdapter extends EntityDeletionOrUpdateAdapter<Message> {
  public MessageDeletionAdapter(final DatabaseHelper __db) {
    super(__db);
  }

  @Override()
  public String createQuery() {
    return "DELETE FROM `Message` WHERE `id` = ?";
  }

  @Override()
  public void bind(final SupportSQLiteStatement statement, final Message entity) {
    if (entity.id == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.id);
    }
  }
}
