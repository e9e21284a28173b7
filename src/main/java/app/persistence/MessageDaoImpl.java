/*
 * Reads and writes Message rows identified by a string id. The constructor builds the three
 * statement adapters once over the same database, and insert, update and delete each wrap a single
 * adapter call in its own transaction. getAll and findById map rows to Message in the same way:
 * id, title and content may be NULL and become null, while sent and read are read as longs.
 * findById returns at most one Message, or null when nothing matches.
 */
package app.persistence;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.model.Message;

import br.tv.ole.core.persistence.DatabaseHelper;

import java.util.ArrayList;

public final class MessageDaoImpl implements MessageDao {
  /**
   * Shared by the adapters and the queries; each method first checks that it is not inside a
   * suspending transaction.
   */
  public final RoomDatabase database;

  public final MessageInsertionAdapter insertionAdapter;

  public final MessageDeletionAdapter deletionAdapter;

  public final MessageUpdateAdapter updateAdapter;

  public MessageDaoImpl(final DatabaseHelper __db) {
    this.database = __db;
    this.insertionAdapter = new MessageInsertionAdapter(__db);
    this.deletionAdapter = new MessageDeletionAdapter(__db);
    this.updateAdapter = new MessageUpdateAdapter(__db);
  }

  @Override
  public ArrayList<Message> getAll() {
    // Rows come back with the largest sent value first; rows that tie on sent have no defined
    // order among themselves.
    final String _sql = "SELECT * FROM `Message` ORDER BY `sent` DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      // The list is sized to the row count; an empty table yields an empty list.
      final ArrayList<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Message _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final long _tmpSent;
        _tmpSent = _cursor.getLong(_cursorIndexOfSent);
        final long _tmpRead;
        _tmpRead = _cursor.getLong(_cursorIndexOfRead);
        // The constructor takes sent and read first, then id, title and content, which is not the
        // column order. The three strings share one type, so a mix-up among them would still
        // compile.
        _item = new Message(_tmpSent,_tmpRead,_tmpId,_tmpTitle,_tmpContent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final Message message) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The insertion adapter uses INSERT OR REPLACE, so inserting a message whose id conflicts
      // with an existing row replaces that row instead of throwing.
      insertionAdapter.insert(message);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void update(final Message message) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Matches on id; a message whose id is in no row changes nothing, and no error is raised.
      updateAdapter.handle(message);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(final Message message) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Only id is used to find the row; the other fields of the passed message are ignored.
      deletionAdapter.handle(message);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public Message findById(final String id) {
    // LIMIT 1 keeps the result to a single row, which moveToFirst below reads.
    final String _sql = "SELECT * from `Message` where `id` = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null id binds SQL NULL. Because `id = NULL` is never true in SQL, findById(null) returns
    // null.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final Message _result;
      // moveToFirst is false on an empty result, and the method then returns null, so callers must
      // check for it.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final long _tmpSent;
        _tmpSent = _cursor.getLong(_cursorIndexOfSent);
        final long _tmpRead;
        _tmpRead = _cursor.getLong(_cursorIndexOfRead);
        _result = new Message(_tmpSent,_tmpRead,_tmpId,_tmpTitle,_tmpContent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both steps are in the finally so they run on exceptions too; the pooled query must not be
      // used after release.
      _cursor.close();
      _statement.release();
    }
  }
}
