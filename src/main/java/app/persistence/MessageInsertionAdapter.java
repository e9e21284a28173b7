/*
 * Binds a Message into an INSERT OR REPLACE on the Message table, with placeholders 1 to 5 in the
 * column order id, title, content, sent, read.
 */
package app.persistence;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.Message;

import br.tv.ole.core.persistence.DatabaseHelper;

public final class MessageInsertionAdapter extends EntityInsertionAdapter<Message> {
  public MessageInsertionAdapter(final DatabaseHelper __db) {
    super(__db);
  }

  @Override()
  public String createQuery() {
    // REPLACE deletes any row that conflicts on a unique or primary key and then inserts the new
    // one, so re-inserting an existing id overwrites it.
    return "INSERT OR REPLACE INTO `Message` (`id`,`title`,`content`,`sent`,`read`) VALUES (?,?,?,?,?)";
  }

  @Override()
  public void bind(final SupportSQLiteStatement statement, final Message entity) {
    // id, title and content may be null and are stored as SQL NULL; sent and read are plain longs.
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
  }
}
