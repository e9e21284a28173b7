/*
 * Stores ChannelGenre rows keyed by their order value and reads them back sorted by it. The
 * constructor builds three statement adapters over the same database. insert, update and delete
 * each open a transaction, pass the entity to one adapter, and commit only if that adapter returns
 * without throwing. getAll runs a plain query and copies each cursor row into a new ChannelGenre.
 * Every method first asserts that it is not running inside a suspending transaction.
 */
package app.persistence;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.ChannelGenre;

import br.tv.ole.core.persistence.DatabaseHelper;

import java.util.ArrayList;

public final class ChannelGenreDaoImpl implements ChannelGenreDao {
  /**
   * Shared by all three adapters and by getAll, so their writes and reads go through one
   * connection pool and one transaction state.
   */
  public final RoomDatabase database;

  public final EntityInsertionAdapter<ChannelGenre> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<ChannelGenre> deletionAdapter;

  public final EntityDeletionOrUpdateAdapter<ChannelGenre> updateAdapter;

  public ChannelGenreDaoImpl(final DatabaseHelper __db) {
    this.database = __db;
    // ABORT conflict handling: if the new row breaks a table constraint, SQLite stops the
    // statement and insert throws, which also rolls back the surrounding transaction.
    this.insertionAdapter = new EntityInsertionAdapter<ChannelGenre>(__db) {
      @Override()
      protected String createQuery() {
        return "INSERT OR ABORT INTO `ChannelGenre` (`order`,`name`) VALUES (?,?)";
      }

      @Override()
      protected void bind(final SupportSQLiteStatement statement, final ChannelGenre entity) {
        statement.bindLong(1, entity.order);
        // A null name is stored as SQL NULL instead of going through bindString.
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
      }
    };
    // Rows are matched on order alone and name is ignored, so every row with that order value is
    // removed.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ChannelGenre>(__db) {
      @Override()
      protected String createQuery() {
        return "DELETE FROM `ChannelGenre` WHERE `order` = ?";
      }

      @Override()
      protected void bind(final SupportSQLiteStatement statement, final ChannelGenre entity) {
        statement.bindLong(1, entity.order);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ChannelGenre>(__db) {
      @Override()
      protected String createQuery() {
        return "UPDATE OR ABORT `ChannelGenre` SET `order` = ?,`name` = ? WHERE `order` = ?";
      }

      @Override()
      protected void bind(final SupportSQLiteStatement statement, final ChannelGenre entity) {
        statement.bindLong(1, entity.order);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
        // The WHERE key comes from the same order field as the SET, so update can change a genre's
        // name but not its position. A genre read with order 3 and then set to 5 updates the row
        // whose order is 5, if one exists, and leaves row 3 untouched.
        statement.bindLong(3, entity.order);
      }
    };
  }

  @Override
  public void update(final ChannelGenre genre) {
    this.database.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if the adapter did not throw; endTransaction in the
    // finally then commits, or rolls back on failure.
    this.database.beginTransaction();
    try {
      // An entity whose order matches no row changes nothing and raises no error, because the
      // affected-row count from handle is ignored.
      updateAdapter.handle(genre);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insert(final ChannelGenre genre) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      insertionAdapter.insert(genre);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(final ChannelGenre genre) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      deletionAdapter.handle(genre);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public ArrayList<ChannelGenre> getAll() {
    // order is in backticks because ORDER is an SQL keyword; rows come back in ascending order
    // value.
    final String _sql = "SELECT * FROM `ChannelGenre` ORDER BY `order`";
    // The query object comes from a shared pool with zero bound arguments and is handed back by
    // release in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws
      // instead of reading a wrong index.
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // The list is sized to the row count, so an empty table gives an empty list, not null.
      final ArrayList<ChannelGenre> _result = new ArrayList<ChannelGenre>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChannelGenre _item;
        _item = new ChannelGenre();
        _item.order = _cursor.getInt(_cursorIndexOfOrder);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.name = _tmpName;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both run in the finally, so
      // they also happen when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
