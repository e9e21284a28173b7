/*
 * Reads and writes ChannelEntry objects in the Parameter table, where a row is found by its
 * category and field pair and holds a string value. insert and update each run one adapter call in
 * its own transaction, and the class has no delete. Both queries build an entry from category and
 * field through its constructor and then apply value through setValue.
 */
package app.persistence;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.model.ChannelEntry;

import br.tv.ole.core.persistence.DatabaseHelper;

import java.util.ArrayList;

public final class ParameterDaoImpl implements ParameterDao {
  public final RoomDatabase database;

  public final ParameterInsertionAdapter insertionAdapter;

  public final ParameterUpdateAdapter updateAdapter;

  public ParameterDaoImpl(final DatabaseHelper __db) {
    this.database = __db;
    this.insertionAdapter = new ParameterInsertionAdapter(__db);
    this.updateAdapter = new ParameterUpdateAdapter(__db);
  }

  @Override
  public ArrayList<ChannelEntry> getAll() {
    // WHERE 1 is true for every row, so all rows are returned. There is no ORDER BY, so callers
    // must not rely on their order.
    final String _sql = "SELECT * FROM Parameter WHERE 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfField = CursorUtil.getColumnIndexOrThrow(_cursor, "field");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      // The list is sized to the row count; an empty table gives an empty list.
      final ArrayList<ChannelEntry> _result = new ArrayList<ChannelEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChannelEntry _item;
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        final String _tmpField;
        if (_cursor.isNull(_cursorIndexOfField)) {
          _tmpField = null;
        } else {
          _tmpField = _cursor.getString(_cursorIndexOfField);
        }
        // category and field go into the constructor, and value is set only afterwards through
        // setValue.
        _item = new ChannelEntry(_tmpCategory,_tmpField);
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        _item.setValue(_tmpValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final ChannelEntry parameter) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The insert uses ABORT conflict handling: an entry that breaks a table constraint throws
      // and rolls back this transaction instead of overwriting a row.
      insertionAdapter.insert(parameter);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void update(final ChannelEntry parameter) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The row is matched on the entry's own category and field, so only value can effectively
      // change. An entry with no matching row changes nothing.
      updateAdapter.handle(parameter);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public ChannelEntry findByCategoryAndField(final String category, final String field) {
    // There is no LIMIT; if several rows share the pair, only the first row the cursor returns is
    // used.
    final String _sql = "SELECT * FROM Parameter WHERE category = ? AND field = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // A null category or field binds NULL, and `= NULL` is never true, so that lookup returns
    // null.
    if (category == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, category);
    }
    if (field == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, field);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfField = CursorUtil.getColumnIndexOrThrow(_cursor, "field");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final ChannelEntry _result;
      // An empty result returns null rather than a blank entry.
      if (_cursor.moveToFirst()) {
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        final String _tmpField;
        if (_cursor.isNull(_cursorIndexOfField)) {
          _tmpField = null;
        } else {
          _tmpField = _cursor.getString(_cursorIndexOfField);
        }
        _result = new ChannelEntry(_tmpCategory,_tmpField);
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        _result.setValue(_tmpValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
