/*
 * Implements the empty AppDao by holding the database helper as its RoomDatabase, with no queries.
 */
package app.persistence;

import androidx.room.RoomDatabase;

import br.tv.ole.core.persistence.DatabaseHelper;

public final class AppDaoImpl implements AppDao {
  public final RoomDatabase database;

  public AppDaoImpl(final DatabaseHelper __db) {
    this.database = __db;
  }
}
