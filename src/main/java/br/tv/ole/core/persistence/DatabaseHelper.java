/*
 * Room database that exposes six DAO accessors, created once per process through a lazily built
 * singleton. Room generates the concrete subclass that implements the abstract getters.
 */
package br.tv.ole.core.persistence;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.persistence.AppDao;
import app.persistence.ChannelDao;
import app.persistence.ChannelGenreDao;
import app.persistence.MessageDao;
import app.persistence.ParameterDao;
import app.persistence.ReminderDao;

public abstract class DatabaseHelper extends RoomDatabase {
  /**
   * volatile makes a fully built instance visible to every thread before any thread reads it
   * outside the lock.
   */
  private static volatile DatabaseHelper instance;

  public static DatabaseHelper getInstance(Context context) {
    // Double-checked locking: the unlocked check skips synchronization once the instance exists,
    // and the second check stops two racing callers from each building a database.
    if (instance == null) {
      synchronized (DatabaseHelper.class) {
        if (instance == null) {
          // Using the application context keeps the database from holding on to the activity or
          // service that first asked for it.
          instance = Room.databaseBuilder(context.getApplicationContext(), DatabaseHelper.class, "oletv.db").build();
        }
      }
    }
    return instance;
  }

  public abstract AppDao getAppDao();

  public abstract ChannelDao getChannelDao();

  public abstract ChannelGenreDao getChannelGenreDao();

  public abstract MessageDao getMessageDao();

  public abstract ParameterDao getParameterDao();

  public abstract ReminderDao getReminderDao();
}
