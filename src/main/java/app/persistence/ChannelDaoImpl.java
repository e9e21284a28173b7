/*
 * Implements ChannelDao on Room. Three statement adapters prepare the INSERT, DELETE and UPDATE
 * SQL, and a shared bindChannel fills their parameters from a Channel. Each write runs in its own
 * transaction. getAll reads every row through a cursor into new Channel objects. The column order
 * in the SQL, in bindChannel and in the cursor mapping must stay in step, and no suspending
 * transaction may be open when these run.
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

import app.model.Channel;

import br.tv.ole.core.persistence.DatabaseHelper;

import java.util.ArrayList;

public final class ChannelDaoImpl implements ChannelDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<Channel> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<Channel> deletionAdapter;

  public final EntityDeletionOrUpdateAdapter<Channel> updateAdapter;

  public ChannelDaoImpl(final DatabaseHelper __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<Channel>(__db) {
      @Override()
      protected String createQuery() {
        // OR ABORT makes an existing id fail the insert with a constraint error; the enclosing
        // transaction then ends without being marked successful.
        return "INSERT OR ABORT INTO `Channel` (`id`,`number`,`name`,`genre`,`type`,`classification`,`iconId`,`epgHash`,`hasCatchUp`,`hasStartOver`,`isFavorite`,`watchingTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override()
      protected void bind(final SupportSQLiteStatement statement, final Channel entity) {
        bindChannel(statement, entity);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Channel>(__db) {
      @Override()
      protected String createQuery() {
        return "DELETE FROM `Channel` WHERE `id` = ?";
      }

      @Override()
      protected void bind(final SupportSQLiteStatement statement, final Channel entity) {
        // Only the id is bound, so a delete matches by primary key whatever the other fields hold.
        statement.bindLong(1, entity.id);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Channel>(__db) {
      @Override()
      protected String createQuery() {
        return "UPDATE OR ABORT `Channel` SET `id` = ?,`number` = ?,`name` = ?,`genre` = ?,`type` = ?,`classification` = ?,`iconId` = ?,`epgHash` = ?,`hasCatchUp` = ?,`hasStartOver` = ?,`isFavorite` = ?,`watchingTime` = ? WHERE `id` = ?";
      }

      @Override()
      protected void bind(final SupportSQLiteStatement statement, final Channel entity) {
        bindChannel(statement, entity);
        // Parameters 1 to 12 are the SET values and 13 is the WHERE id; both use entity.id, so the
        // id itself never changes.
        statement.bindLong(13, entity.id);
      }
    };
  }

  /**
   * Binds the twelve columns in the order of the INSERT and UPDATE column lists, with booleans
   * stored as 1 or 0.
   */
  static void bindChannel(final SupportSQLiteStatement statement, final Channel entity) {
    statement.bindLong(1, entity.id);
    bindText(statement, 2, entity.number);
    bindText(statement, 3, entity.name);
    bindText(statement, 4, entity.genre);
    bindText(statement, 5, entity.genreType);
    bindText(statement, 6, entity.classification);
    bindText(statement, 7, entity.iconId);
    bindText(statement, 8, entity.epgHash);
    statement.bindLong(9, entity.hasCatchUp ? 1 : 0);
    statement.bindLong(10, entity.hasStartOver ? 1 : 0);
    statement.bindLong(11, entity.favorite ? 1 : 0);
    statement.bindLong(12, entity.lastWatched);
  }

  /**
   * Null strings are bound as SQL NULL because bindString does not accept null.
   */
  static void bindText(final SupportSQLiteStatement statement, final int index, final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  @Override
  public void update(final Channel channel) {
    this.database.assertNotSuspendingTransaction();
    // If handle throws, setTransactionSuccessful is skipped and endTransaction rolls the update
    // back.
    this.database.beginTransaction();
    try {
      updateAdapter.handle(channel);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insert(final Channel channel) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      insertionAdapter.insert(channel);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(final Channel channel) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      deletionAdapter.handle(channel);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public ArrayList<Channel> getAll() {
    // number is a text column, so rows sort as text: channel 10 comes before channel 2.
    return query("SELECT * FROM `Channel` ORDER BY `number`");
  }

  private ArrayList<Channel> query(final String _sql) {
    // The pooled query object, with no arguments, is released in finally together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Each lookup throws if the column is missing, so a schema change fails here rather than
      // producing wrong values.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfClassification = CursorUtil.getColumnIndexOrThrow(_cursor, "classification");
      final int _cursorIndexOfIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "iconId");
      final int _cursorIndexOfEpgHash = CursorUtil.getColumnIndexOrThrow(_cursor, "epgHash");
      final int _cursorIndexOfHasCatchUp = CursorUtil.getColumnIndexOrThrow(_cursor, "hasCatchUp");
      final int _cursorIndexOfHasStartOver = CursorUtil.getColumnIndexOrThrow(_cursor, "hasStartOver");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfWatchingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "watchingTime");
      // Sized from the row count; an empty table gives an empty list, not null.
      final ArrayList<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item = new Channel();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.number = _cursor.isNull(_cursorIndexOfNumber) ? null : _cursor.getString(_cursorIndexOfNumber);
        _item.name = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
        _item.genre = _cursor.isNull(_cursorIndexOfGenre) ? null : _cursor.getString(_cursorIndexOfGenre);
        _item.genreType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
        _item.classification = _cursor.isNull(_cursorIndexOfClassification) ? null : _cursor.getString(_cursorIndexOfClassification);
        // The setter also fills logoUrl, which has no column.
        _item.setIconId(_cursor.isNull(_cursorIndexOfIconId) ? null : _cursor.getString(_cursorIndexOfIconId));
        _item.epgHash = _cursor.isNull(_cursorIndexOfEpgHash) ? null : _cursor.getString(_cursorIndexOfEpgHash);
        // Any integer other than 0 reads as true.
        _item.hasCatchUp = _cursor.getInt(_cursorIndexOfHasCatchUp) != 0;
        _item.hasStartOver = _cursor.getInt(_cursorIndexOfHasStartOver) != 0;
        _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _item.lastWatched = _cursor.getLong(_cursorIndexOfWatchingTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
