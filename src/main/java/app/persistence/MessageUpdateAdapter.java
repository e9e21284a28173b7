/*
 * Rewrites all five columns of an existing Message row in place, locating the row by the entity's
 * own id.
 */
package app.persistence;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.Message;

import br.tv.ole.core.persistence.DatabaseHelper;

public final class MessageUpdateAdapter extends EntityDeletionOrUpdateAdapter<Message> {
  public MessageUpdateAdapter(final DatabaseHelper __db) {
    super(__db);
  }

  @Override()
  public String createQuery() {
    // Placeholder 6, the WHERE key, is bound from the same id as placeholder 1, so the row keeps
    // its id. With ABORT, a constraint failure stops the statement and throws.
    return "UPDATE OR ABORT `Message` SET `id` = ?,`title` = ?,`content` = ?,`sent` = ?,`read` = ? WHERE `id` = ?";
  }

  @Override()
  public void bind(final SupportSQLiteStatement statement, final Message entity) {
    if (entity.id == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.id);
    }
    if (entity.title == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.title);
    }
    if (entity.content == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.content);
    }
    statement.bindLong(4, entity.sent);
    statement.bindLong(5, entity.read);
    // A null id binds NULL here, which matches no row, so the update does nothing.
    if (entity.id == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.id);
    }
  }
}
