/*
 * Stores reminders as channelId and start pairs, with no other columns. insert and delete each
 * wrap one adapter call in a transaction, and the class has no update. getAll returns every
 * reminder in no defined order. getFirst returns the reminder with the smallest start value, or
 * null when the table is empty.
 */
package app.persistence;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.model.Reminder;

import br.tv.ole.core.persistence.DatabaseHelper;

import java.util.ArrayList;

public final class ReminderDaoImpl implements ReminderDao {
  public final RoomDatabase database;

  public final ReminderInsertionAdapter insertionAdapter;

  public final ReminderDeletionAdapter deletionAdapter;

  public ReminderDaoImpl(final DatabaseHelper __db) {
    this.database = __db;
    this.insertionAdapter = new ReminderInsertionAdapter(__db);
    this.deletionAdapter = new ReminderDeletionAdapter(__db);
  }

  @Override
  public void insert(final Reminder reminder) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // With ABORT, a reminder that breaks a table constraint throws and rolls back this
      // transaction.
      insertionAdapter.insert(reminder);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(final Reminder reminder) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The row is matched on both channelId and start; every row with that exact pair is removed,
      // and a missing row is not an error.
      deletionAdapter.handle(reminder);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public ArrayList<Reminder> getAll() {
    // There is no ORDER BY, so the order of the returned reminders is not defined.
    final String _sql = "SELECT * FROM `Reminder`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final ArrayList<Reminder> _result = new ArrayList<Reminder>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Reminder _item;
        _item = new Reminder();
        // channelId is read as an int and start as a long, matching the fields they fill.
        _item.channelId = _cursor.getInt(_cursorIndexOfChannelId);
        _item.start = _cursor.getLong(_cursorIndexOfStart);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Reminder getFirst() {
    // Sorted by start ascending with LIMIT 1, so this gives the smallest start. When two rows
    // share it, which one is returned is not defined.
    final String _sql = "SELECT * FROM `Reminder` ORDER BY `start` LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final Reminder _result;
      // An empty table makes moveToFirst false, and null is returned.
      if(_cursor.moveToFirst()) {
        _result = new Reminder();
        _result.channelId = _cursor.getInt(_cursorIndexOfChannelId);
        _result.start = _cursor.getLong(_cursorIndexOfStart);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
