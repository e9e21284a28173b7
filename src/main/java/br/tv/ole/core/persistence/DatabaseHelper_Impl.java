/*
 * Provides the Room database for six tables: App, Channel, ChannelGenre, Message, Parameter and
 * Reminder. createOpenHelper wraps a RoomOpenHelper delegate that creates the tables, checks an
 * existing file against the expected layout, drops tables and hooks up invalidation tracking when
 * the database opens. The table names in createAllTables, onValidateSchema, dropAllTables,
 * createInvalidationTracker and clearAllTables must stay in step, or one path will see a table the
 * others miss. Each DAO getter builds its implementation once, on first use, and shares it across
 * threads through the volatile fields.
 */
package br.tv.ole.core.persistence;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.persistence.AppDao;
import app.persistence.AppDaoImpl;
import app.persistence.ChannelDao;
import app.persistence.ChannelDaoImpl;
import app.persistence.ChannelGenreDao;
import app.persistence.ChannelGenreDaoImpl;
import app.persistence.MessageDao;
import app.persistence.MessageDaoImpl;
import app.persistence.ParameterDao;
import app.persistence.ParameterDaoImpl;
import app.persistence.ReminderDao;
import app.persistence.ReminderDaoImpl;

import androidx.room.InvalidationTracker;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

/**
 * Declares that the app needs no type converters and no auto-migrations, so every column is stored
 * as plain TEXT or INTEGER.
 */
@SuppressWarnings("unchecked")
public final class DatabaseHelper_Impl extends DatabaseHelper {
  /**
   * Stays null until getAppDao first runs. It is volatile so a thread that reads it outside the
   * lock sees a fully built object; the other DAO fields below follow the same pattern.
   */
  public volatile AppDaoImpl appDao;

  public volatile ChannelDaoImpl channelDao;

  public volatile ChannelGenreDaoImpl channelGenreDao;

  public volatile MessageDaoImpl messageDao;

  public volatile ParameterDaoImpl parameterDao;

  public volatile ReminderDaoImpl reminderDao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for schema version 1. The same identity hash is given to
    // RoomOpenHelper and written into room_master_table, so RoomOpenHelper can compare them when
    // it opens an existing file.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public final void createAllTables(SupportSQLiteDatabase db) {
        // The DEFAULT clauses here ('' , 1, 'PENDING', 0) must match the default strings in
        // onValidateSchema exactly, or validation reports App as changed on every open.
        db.execSQL("CREATE TABLE IF NOT EXISTS `App` (`id` TEXT NOT NULL, `name` TEXT, `packageName` TEXT, `version` INTEGER NOT NULL, `childrenIds` TEXT NOT NULL DEFAULT '', `isVisible` INTEGER NOT NULL DEFAULT 1, `order` INTEGER NOT NULL, `status` TEXT, `situation` TEXT NOT NULL DEFAULT 'PENDING', `failures` INTEGER NOT NULL DEFAULT 0, `lastFailure` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        // Every index is created as a non-unique ascending index. onValidateSchema expects each
        // one by exact name, so renaming an index here without changing it there makes validation
        // fail.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_App_order` ON `App` (`order`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Channel` (`id` INTEGER NOT NULL, `number` TEXT, `name` TEXT, `genre` TEXT, `type` TEXT, `classification` TEXT, `iconId` TEXT, `epgHash` TEXT, `hasCatchUp` INTEGER NOT NULL, `hasStartOver` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `watchingTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Channel_number` ON `Channel` (`number`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Channel_watchingTime` ON `Channel` (`watchingTime`)");
        // The `order` column is the only key, so each order value holds at most one genre row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ChannelGenre` (`order` INTEGER NOT NULL, `name` TEXT, PRIMARY KEY(`order`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Message` (`id` TEXT NOT NULL, `title` TEXT, `content` TEXT, `sent` INTEGER NOT NULL, `read` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Message_sent` ON `Message` (`sent`)");
        // The two-column key allows one value per category and field pair. Writing the same pair
        // again collides with the key instead of adding a second row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Parameter` (`category` TEXT NOT NULL, `field` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`category`, `field`))");
        // A reminder is unique per channel and start time. The separate start index supports
        // lookups by time across all channels.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Reminder` (`channelId` INTEGER NOT NULL, `start` INTEGER NOT NULL, PRIMARY KEY(`channelId`, `start`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Reminder_start` ON `Reminder` (`start`)");
        // The master table holds only the identity hash. Because the drop and clear paths leave it
        // alone, the stored hash survives them.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row, so running this again overwrites the hash instead
        // of adding a duplicate.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '01051e1c7845e15dfbbb43a1b3112f73')");
      }

      // Checks the tables in a fixed order and returns at the first mismatch, so the message names
      // only one table even when several differ. A false result marks the file as invalid, and the
      // text shows the expected and found layouts.
      @Override
      public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The int given to each column is its position in the primary key, and 0 means the column
        // is not in the key. For example, id is 1 here, matching PRIMARY KEY(`id`).
        final HashMap<String, TableInfo.Column> _columnsApp = new HashMap<String, TableInfo.Column>(11);
        _columnsApp.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("childrenIds", new TableInfo.Column("childrenIds", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("situation", new TableInfo.Column("situation", "TEXT", true, 0, "'PENDING'", TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("failures", new TableInfo.Column("failures", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("lastFailure", new TableInfo.Column("lastFailure", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // Left raw and empty because no table declares foreign keys; an empty set still has to
        // equal what TableInfo.read finds.
        final HashSet _foreignKeysApp = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesApp = new HashSet<TableInfo.Index>(1);
        _indicesApp.add(new TableInfo.Index("index_App_order", false, Arrays.asList("order"), Arrays.asList("ASC")));
        final TableInfo _infoApp = new TableInfo("App", _columnsApp, _foreignKeysApp, _indicesApp);
        // Reads the real columns, foreign keys and indices of the table from the open database.
        // The equality check then compares them with the expected layout built above.
        final TableInfo _existingApp = TableInfo.read(db, "App");
        if (!_infoApp.equals(_existingApp)) {
          return new RoomOpenHelper.ValidationResult(false, "App(br.tv.ole.core.persistence.entities.App).\n"
                  + " Expected:\n" + _infoApp + "\n"
                  + " Found:\n" + _existingApp);
        }
        // A map sized for the twelve columns of the Channel table.
        final HashMap<String, TableInfo.Column> _columnsChannel = new HashMap<String, TableInfo.Column>(12);
        _columnsChannel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannel.put("number", new TableInfo.Column("number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannel.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannel.put("genre", new TableInfo.Column("genre", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannel.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannel.put("classification", new TableInfo.Column("classification", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannel.put("iconId", new TableInfo.Column("iconId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannel.put("epgHash", new TableInfo.Column("epgHash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannel.put("hasCatchUp", new TableInfo.Column("hasCatchUp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannel.put("hasStartOver", new TableInfo.Column("hasStartOver", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannel.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannel.put("watchingTime", new TableInfo.Column("watchingTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet _foreignKeysChannel = new HashSet(0);
        // Both Channel indices must be present, with these exact names, for the layout to match.
        final HashSet<TableInfo.Index> _indicesChannel = new HashSet<TableInfo.Index>(2);
        _indicesChannel.add(new TableInfo.Index("index_Channel_number", false, Arrays.asList("number"), Arrays.asList("ASC")));
        _indicesChannel.add(new TableInfo.Index("index_Channel_watchingTime", false, Arrays.asList("watchingTime"), Arrays.asList("ASC")));
        final TableInfo _infoChannel = new TableInfo("Channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
        final TableInfo _existingChannel = TableInfo.read(db, "Channel");
        if (!_infoChannel.equals(_existingChannel)) {
          return new RoomOpenHelper.ValidationResult(false, "Channel(br.tv.ole.core.persistence.entities.Channel).\n"
                  + " Expected:\n" + _infoChannel + "\n"
                  + " Found:\n" + _existingChannel);
        }
        // order has key position 1 and is NOT NULL, matching the CREATE statement for
        // ChannelGenre.
        final HashMap<String, TableInfo.Column> _columnsChannelGenre = new HashMap<String, TableInfo.Column>(2);
        _columnsChannelGenre.put("order", new TableInfo.Column("order", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelGenre.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet _foreignKeysChannelGenre = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesChannelGenre = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChannelGenre = new TableInfo("ChannelGenre", _columnsChannelGenre, _foreignKeysChannelGenre, _indicesChannelGenre);
        final TableInfo _existingChannelGenre = TableInfo.read(db, "ChannelGenre");
        if (!_infoChannelGenre.equals(_existingChannelGenre)) {
          return new RoomOpenHelper.ValidationResult(false, "ChannelGenre(br.tv.ole.core.persistence.entities.ChannelGenre).\n"
                  + " Expected:\n" + _infoChannelGenre + "\n"
                  + " Found:\n" + _existingChannelGenre);
        }
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(5);
        _columnsMessage.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("sent", new TableInfo.Column("sent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet _foreignKeysMessage = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(1);
        _indicesMessage.add(new TableInfo.Index("index_Message_sent", false, Arrays.asList("sent"), Arrays.asList("ASC")));
        final TableInfo _infoMessage = new TableInfo("Message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        final TableInfo _existingMessage = TableInfo.read(db, "Message");
        if (!_infoMessage.equals(_existingMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "Message(br.tv.ole.core.persistence.entities.Message).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        // category has key position 1 and field has position 2, matching the PRIMARY
        // KEY(`category`, `field`) order. Swapping these numbers would make a correct file fail
        // validation.
        final HashMap<String, TableInfo.Column> _columnsParameter = new HashMap<String, TableInfo.Column>(3);
        _columnsParameter.put("category", new TableInfo.Column("category", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParameter.put("field", new TableInfo.Column("field", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParameter.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet _foreignKeysParameter = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesParameter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoParameter = new TableInfo("Parameter", _columnsParameter, _foreignKeysParameter, _indicesParameter);
        final TableInfo _existingParameter = TableInfo.read(db, "Parameter");
        if (!_infoParameter.equals(_existingParameter)) {
          return new RoomOpenHelper.ValidationResult(false, "Parameter(br.tv.ole.core.persistence.entities.Parameter).\n"
                  + " Expected:\n" + _infoParameter + "\n"
                  + " Found:\n" + _existingParameter);
        }
        // channelId and start are key positions 1 and 2, in the same order as the Reminder primary
        // key.
        final HashMap<String, TableInfo.Column> _columnsReminder = new HashMap<String, TableInfo.Column>(2);
        _columnsReminder.put("channelId", new TableInfo.Column("channelId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReminder.put("start", new TableInfo.Column("start", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet _foreignKeysReminder = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesReminder = new HashSet<TableInfo.Index>(1);
        _indicesReminder.add(new TableInfo.Index("index_Reminder_start", false, Arrays.asList("start"), Arrays.asList("ASC")));
        final TableInfo _infoReminder = new TableInfo("Reminder", _columnsReminder, _foreignKeysReminder, _indicesReminder);
        final TableInfo _existingReminder = TableInfo.read(db, "Reminder");
        if (!_infoReminder.equals(_existingReminder)) {
          return new RoomOpenHelper.ValidationResult(false, "Reminder(br.tv.ole.core.persistence.entities.Reminder).\n"
                  + " Expected:\n" + _infoReminder + "\n"
                  + " Found:\n" + _existingReminder);
        }
        // Only reached when all six tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Leaves room_master_table in place. SQLite drops each table's indices along with the table,
      // so the indices need no separate statements.
      @Override
      public final void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `App`");
        db.execSQL("DROP TABLE IF EXISTS `Channel`");
        db.execSQL("DROP TABLE IF EXISTS `ChannelGenre`");
        db.execSQL("DROP TABLE IF EXISTS `Message`");
        db.execSQL("DROP TABLE IF EXISTS `Parameter`");
        db.execSQL("DROP TABLE IF EXISTS `Reminder`");
      }

      // Left empty: createAllTables has already built the schema, and nothing else is needed when
      // a new file is created.
      @Override
      public final void onCreate(SupportSQLiteDatabase db) {
      }

      // Stores the opened handle before the invalidation tracker starts, because the tracker setup
      // works on the database that was just opened.
      @Override
      public final void onOpen(SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      // Removes any FTS sync triggers before migrations run, so they don't fire while tables are
      // being changed.
      @Override
      public final void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }
    }, "01051e1c7845e15dfbbb43a1b3112f73");
    // The file name and the callback above are the only settings passed on; everything else comes
    // from the factory's defaults.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Watches the six tables listed here for changes. A table missing from this list would never
   * notify observers. The shadow-table and view maps are empty because no FTS tables or views are
   * declared.
   */
  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "App","Channel","ChannelGenre","Message","Parameter","Reminder");
  }

  /**
   * Deletes every row from the six tables in one transaction but keeps their schema and the master
   * table. It must not run on the main thread, which assertNotMainThread enforces.
   */
  @Override
  public final void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction, so a failure partway through leaves every table as
      // it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `App`");
      _db.execSQL("DELETE FROM `Channel`");
      _db.execSQL("DELETE FROM `ChannelGenre`");
      _db.execSQL("DELETE FROM `Message`");
      _db.execSQL("DELETE FROM `Parameter`");
      _db.execSQL("DELETE FROM `Reminder`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction even on failure. If setTransactionSuccessful was not reached, the
      // deletes are rolled back.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deleted pages reach the main file; the
      // cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so the space is reclaimed only when no outer
      // transaction is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to an empty list, meaning none of the six needs a type converter.
   */
  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ChannelGenreDao.class, Collections.emptyList());
    _typeConvertersMap.put(AppDao.class, Collections.emptyList());
    _typeConvertersMap.put(ChannelDao.class, Collections.emptyList());
    _typeConvertersMap.put(MessageDao.class, Collections.emptyList());
    _typeConvertersMap.put(ParameterDao.class, Collections.emptyList());
    _typeConvertersMap.put(ReminderDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  /**
   * Returns an empty set because the schema has no auto-migration specs to supply.
   */
  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Ignores the spec map it is given and returns an empty list, since version 1 has no
   * auto-migrations.
   */
  @Override
  public final List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> _autoMigrationSpecs) {
    return Arrays.asList(new Migration[0]);
  }

  /**
   * Lazily creates the DAO with double-checked locking. The first null check avoids the lock once
   * the field is set, and the second, inside the lock, stops two racing threads from both building
   * an instance. After that, every call returns the same object, which is bound to this database.
   */
  @Override
  public final AppDao getAppDao() {
    if (appDao != null) {
      return appDao;
    } else {
      synchronized(this) {
        if(appDao == null) {
          appDao = new AppDaoImpl(this);
        }
        return appDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as getAppDao, here for the channel DAO.
   */
  @Override
  public final ChannelDao getChannelDao() {
    if (channelDao != null) {
      return channelDao;
    } else {
      synchronized(this) {
        if(channelDao == null) {
          channelDao = new ChannelDaoImpl(this);
        }
        return channelDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as getAppDao, here for the channel genre DAO.
   */
  @Override
  public final ChannelGenreDao getChannelGenreDao() {
    if (channelGenreDao != null) {
      return channelGenreDao;
    } else {
      synchronized(this) {
        if(channelGenreDao == null) {
          channelGenreDao = new ChannelGenreDaoImpl(this);
        }
        return channelGenreDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as getAppDao, here for the message DAO.
   */
  @Override
  public final MessageDao getMessageDao() {
    if (messageDao != null) {
      return messageDao;
    } else {
      synchronized(this) {
        if(messageDao == null) {
          messageDao = new MessageDaoImpl(this);
        }
        return messageDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as getAppDao, here for the parameter DAO.
   */
  @Override
  public final ParameterDao getParameterDao() {
    if (parameterDao != null) {
      return parameterDao;
    } else {
      synchronized(this) {
        if(parameterDao == null) {
          parameterDao = new ParameterDaoImpl(this);
        }
        return parameterDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as getAppDao, here for the reminder DAO. All six getters lock on
   * this database object, so they never build at the same moment.
   */
  @Override
  public final ReminderDao getReminderDao() {
    if (reminderDao != null) {
      return reminderDao;
    } else {
      synchronized(this) {
        if(reminderDao == null) {
          reminderDao = new ReminderDaoImpl(this);
        }
        return reminderDao;
      }
    }
  }
}
