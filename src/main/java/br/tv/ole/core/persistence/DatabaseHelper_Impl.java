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
import app.persistence.ChannelGenreDao;
import app.persistence.ChannelGenreDaoImpl;
import app.persistence.MessageDao;
import app.persistence.MessageDaoImpl;
import app.persistence.ParameterDao;
import app.persistence.ParameterDaoImpl;
import app.persistence.ReminderDao;
import app.persistence.ReminderDaoImpl;

import androidx.room.InvalidationTracker;

import sqlitedb.SqliteDatabase;
import sqlitedb.SqliteOpenHelper;

import sqlitestatement.SqliteStatementWriter;

import roomsupport.OpenHelperConfiguration;
import roomsupport.RoomOpenHelper;

import migration.TypeConverter;

import schema.TableInfo;

@SuppressWarnings("unchecked")
public final class DatabaseHelper_Impl extends DatabaseHelper {
  /**
   * Each DAO field is volatile so a thread that sees it non-null on the unlocked read also sees a
   * fully constructed instance.
   */
  public volatile AppDaoImpl appDao;

  /**
   * This field holds a ChannelGenreDaoImpl and is returned from getChannelDao.
   */
  public volatile ChannelGenreDaoImpl channelDao;

  public volatile MessageDaoImpl messageDao;

  public volatile ParameterDaoImpl parameterDao;

  public volatile ReminderDaoImpl reminderDao;

  @Override
  public final SqliteOpenHelper createOpenHelper(OpenHelperConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Callback() {
      @Override
      public final void createAllTables(SqliteStatementWriter db) {
        // Every CREATE uses IF NOT EXISTS so running this on a database that already has some
        // tables does not fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS `App` (`id` TEXT NOT NULL, `name` TEXT, `packageName` TEXT, `version` INTEGER NOT NULL, `childrenIds` TEXT NOT NULL DEFAULT '', `isVisible` INTEGER NOT NULL DEFAULT 1, `order` INTEGER NOT NULL, `status` TEXT, `situation` TEXT NOT NULL DEFAULT 'PENDING', `failures` INTEGER NOT NULL DEFAULT 0, `lastFailure` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_App_order` ON `App` (`order`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Channel` (`id` INTEGER NOT NULL, `number` TEXT, `name` TEXT, `genre` TEXT, `type` TEXT, `classification` TEXT, `iconId` TEXT, `epgHash` TEXT, `hasCatchUp` INTEGER NOT NULL, `hasStartOver` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `watchingTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Channel_number` ON `Channel` (`number`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Channel_watchingTime` ON `Channel` (`watchingTime`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ChannelGenre` (`order` INTEGER NOT NULL, `name` TEXT, PRIMARY KEY(`order`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Message` (`id` TEXT NOT NULL, `title` TEXT, `content` TEXT, `sent` INTEGER NOT NULL, `read` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Message_sent` ON `Message` (`sent`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Parameter` (`category` TEXT NOT NULL, `field` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`category`, `field`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Reminder` (`channelId` INTEGER NOT NULL, `start` INTEGER NOT NULL, PRIMARY KEY(`channelId`, `start`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Reminder_start` ON `Reminder` (`start`)");
        // The fixed row id 42 keeps a single row in the master table; INSERT OR REPLACE overwrites
        // it instead of adding a duplicate.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash written here must match the one this helper expects on open; it
        // changes whenever any table definition in this class changes, so the CREATE statements,
        // the validation below and this hash must be edited together.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '01051e1c7845e15dfbbb43a1b3112f73')");
      }

      @Override
      public final RoomOpenHelper.ValidationResult onValidateSchema(SqliteStatementWriter db) {
        // Column entries carry primary-key position, type, default and NOT NULL flag; each must
        // agree with the CREATE statement above or validation fails on every open.
        final HashMap<String, TableInfo.Column> _columnsApp = new HashMap<String, TableInfo.Column>(11);
        _columnsApp.put("id", new TableInfo.Column(1, 1, "id", "TEXT", null, true));
        _columnsApp.put("name", new TableInfo.Column(0, 1, "name", "TEXT", null, false));
        _columnsApp.put("packageName", new TableInfo.Column(0, 1, "packageName", "TEXT", null, false));
        _columnsApp.put("version", new TableInfo.Column(0, 1, "version", "INTEGER", null, true));
        // Defaults are stored as the SQL literal text, so the empty-string default is written with
        // its quotes.
        _columnsApp.put("childrenIds", new TableInfo.Column(0, 1, "childrenIds", "TEXT", "''", true));
        _columnsApp.put("isVisible", new TableInfo.Column(0, 1, "isVisible", "INTEGER", "1", true));
        _columnsApp.put("order", new TableInfo.Column(0, 1, "order", "INTEGER", null, true));
        _columnsApp.put("status", new TableInfo.Column(0, 1, "status", "TEXT", null, false));
        _columnsApp.put("situation", new TableInfo.Column(0, 1, "situation", "TEXT", "'PENDING'", true));
        _columnsApp.put("failures", new TableInfo.Column(0, 1, "failures", "INTEGER", "0", true));
        _columnsApp.put("lastFailure", new TableInfo.Column(0, 1, "lastFailure", "INTEGER", "0", true));
        final HashSet _foreignKeysApp = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesApp = new HashSet<TableInfo.Index>(1);
        _indicesApp.add(new TableInfo.Index("index_App_order", false, Arrays.asList("order"), Arrays.asList("ASC")));
        final TableInfo _infoApp = new TableInfo("App", _columnsApp, _foreignKeysApp, _indicesApp);
        final TableInfo _existingApp = TableInfo.read(db, "App");
        if (!_infoApp.equals(_existingApp)) {
          return new RoomOpenHelper.ValidationResult("App(br.tv.ole.core.persistence.entities.App).\n"
                  + " Expected:\n" + _infoApp + "\n"
                  + " Found:\n" + _existingApp, false);
        }
        final HashMap<String, TableInfo.Column> _columnsChannel = new HashMap<String, TableInfo.Column>(12);
        _columnsChannel.put("id", new TableInfo.Column(1, 1, "id", "INTEGER", null, true));
        _columnsChannel.put("number", new TableInfo.Column(0, 1, "number", "TEXT", null, false));
        _columnsChannel.put("name", new TableInfo.Column(0, 1, "name", "TEXT", null, false));
        _columnsChannel.put("genre", new TableInfo.Column(0, 1, "genre", "TEXT", null, false));
        _columnsChannel.put("type", new TableInfo.Column(0, 1, "type", "TEXT", null, false));
        _columnsChannel.put("classification", new TableInfo.Column(0, 1, "classification", "TEXT", null, false));
        _columnsChannel.put("iconId", new TableInfo.Column(0, 1, "iconId", "TEXT", null, false));
        _columnsChannel.put("epgHash", new TableInfo.Column(0, 1, "epgHash", "TEXT", null, false));
        _columnsChannel.put("hasCatchUp", new TableInfo.Column(0, 1, "hasCatchUp", "INTEGER", null, true));
        _columnsChannel.put("hasStartOver", new TableInfo.Column(0, 1, "hasStartOver", "INTEGER", null, true));
        _columnsChannel.put("isFavorite", new TableInfo.Column(0, 1, "isFavorite", "INTEGER", null, true));
        _columnsChannel.put("watchingTime", new TableInfo.Column(0, 1, "watchingTime", "INTEGER", null, true));
        final HashSet _foreignKeysChannel = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesChannel = new HashSet<TableInfo.Index>(2);
        _indicesChannel.add(new TableInfo.Index("index_Channel_number", false, Arrays.asList("number"), Arrays.asList("ASC")));
        _indicesChannel.add(new TableInfo.Index("index_Channel_watchingTime", false, Arrays.asList("watchingTime"), Arrays.asList("ASC")));
        final TableInfo _infoChannel = new TableInfo("Channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
        final TableInfo _existingChannel = TableInfo.read(db, "Channel");
        if (!_infoChannel.equals(_existingChannel)) {
          return new RoomOpenHelper.ValidationResult("Channel(br.tv.ole.core.persistence.entities.Channel).\n"
                  + " Expected:\n" + _infoChannel + "\n"
                  + " Found:\n" + _existingChannel, false);
        }
        final HashMap<String, TableInfo.Column> _columnsChannelGenre = new HashMap<String, TableInfo.Column>(2);
        // The order column is the primary key here, so two genres cannot share an order value.
        _columnsChannelGenre.put("order", new TableInfo.Column(1, 1, "order", "INTEGER", null, true));
        _columnsChannelGenre.put("name", new TableInfo.Column(0, 1, "name", "TEXT", null, false));
        final HashSet _foreignKeysChannelGenre = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesChannelGenre = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChannelGenre = new TableInfo("ChannelGenre", _columnsChannelGenre, _foreignKeysChannelGenre, _indicesChannelGenre);
        final TableInfo _existingChannelGenre = TableInfo.read(db, "ChannelGenre");
        if (!_infoChannelGenre.equals(_existingChannelGenre)) {
          return new RoomOpenHelper.ValidationResult("ChannelGenre(br.tv.ole.core.persistence.entities.ChannelGenre).\n"
                  + " Expected:\n" + _infoChannelGenre + "\n"
                  + " Found:\n" + _existingChannelGenre, false);
        }
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(5);
        _columnsMessage.put("id", new TableInfo.Column(1, 1, "id", "TEXT", null, true));
        _columnsMessage.put("title", new TableInfo.Column(0, 1, "title", "TEXT", null, false));
        _columnsMessage.put("content", new TableInfo.Column(0, 1, "content", "TEXT", null, false));
        _columnsMessage.put("sent", new TableInfo.Column(0, 1, "sent", "INTEGER", null, true));
        _columnsMessage.put("read", new TableInfo.Column(0, 1, "read", "INTEGER", null, true));
        final HashSet _foreignKeysMessage = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(1);
        _indicesMessage.add(new TableInfo.Index("index_Message_sent", false, Arrays.asList("sent"), Arrays.asList("ASC")));
        final TableInfo _infoMessage = new TableInfo("Message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        final TableInfo _existingMessage = TableInfo.read(db, "Message");
        if (!_infoMessage.equals(_existingMessage)) {
          return new RoomOpenHelper.ValidationResult("Message(br.tv.ole.core.persistence.entities.Message).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage, false);
        }
        final HashMap<String, TableInfo.Column> _columnsParameter = new HashMap<String, TableInfo.Column>(3);
        // Primary-key positions 1 and 2 give the composite key order (category, field); swapping
        // them no longer matches the table.
        _columnsParameter.put("category", new TableInfo.Column(1, 1, "category", "TEXT", null, true));
        _columnsParameter.put("field", new TableInfo.Column(2, 1, "field", "TEXT", null, true));
        _columnsParameter.put("value", new TableInfo.Column(0, 1, "value", "TEXT", null, false));
        final HashSet _foreignKeysParameter = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesParameter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoParameter = new TableInfo("Parameter", _columnsParameter, _foreignKeysParameter, _indicesParameter);
        final TableInfo _existingParameter = TableInfo.read(db, "Parameter");
        if (!_infoParameter.equals(_existingParameter)) {
          return new RoomOpenHelper.ValidationResult("Parameter(br.tv.ole.core.persistence.entities.Parameter).\n"
                  + " Expected:\n" + _infoParameter + "\n"
                  + " Found:\n" + _existingParameter, false);
        }
        final HashMap<String, TableInfo.Column> _columnsReminder = new HashMap<String, TableInfo.Column>(2);
        // Reminder rows are unique per channelId and start together, so a second reminder for the
        // same channel and start time is a key conflict.
        _columnsReminder.put("channelId", new TableInfo.Column(1, 1, "channelId", "INTEGER", null, true));
        _columnsReminder.put("start", new TableInfo.Column(2, 1, "start", "INTEGER", null, true));
        final HashSet _foreignKeysReminder = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesReminder = new HashSet<TableInfo.Index>(1);
        _indicesReminder.add(new TableInfo.Index("index_Reminder_start", false, Arrays.asList("start"), Arrays.asList("ASC")));
        final TableInfo _infoReminder = new TableInfo("Reminder", _columnsReminder, _foreignKeysReminder, _indicesReminder);
        final TableInfo _existingReminder = TableInfo.read(db, "Reminder");
        if (!_infoReminder.equals(_existingReminder)) {
          return new RoomOpenHelper.ValidationResult("Reminder(br.tv.ole.core.persistence.entities.Reminder).\n"
                  + " Expected:\n" + _infoReminder + "\n"
                  + " Found:\n" + _existingReminder, false);
        }
        return new RoomOpenHelper.ValidationResult(null, true);
      }
    });
    // The open callback carries both table creation and schema validation into the SQLite helper
    // built by the configured factory.
    final SqliteOpenHelper.Configuration _sqliteConfig = new SqliteOpenHelper.Configuration(configuration.context,
        configuration.name, _openCallback);
    final SqliteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "App","Channel","ChannelGenre","Message","Parameter","Reminder");
  }

  @Override
  public final void clearAllTables() {
    // Clearing and vacuuming block on disk work, so calling this from the main thread is rejected
    // up front.
    super.assertNotMainThread();
    final SqliteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction, so a failure partway leaves every table as it was;
      // setTransactionSuccessful is reached only when every DELETE succeeded.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `App`");
      _db.execSQL("DELETE FROM `Channel`");
      _db.execSQL("DELETE FROM `ChannelGenre`");
      _db.execSQL("DELETE FROM `Message`");
      _db.execSQL("DELETE FROM `Parameter`");
      _db.execSQL("DELETE FROM `Reminder`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a DELETE throws, so the connection is never left holding an
      // open transaction; without a successful mark it rolls back.
      super.endTransaction();
      // The checkpoint runs after the transaction ends so deleted pages are flushed from the
      // write-ahead log before VACUUM tries to reclaim them.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction; if a caller opened an outer transaction,
      // endTransaction above leaves it open and the vacuum is skipped rather than failing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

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

  @Override
  public final Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List getAutoMigrations(final LinkedHashMap _autoMigrationSpecs) {
    return Arrays.asList(new TypeConverter[0]);
  }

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

  @Override
  public final ChannelDao getChannelDao() {
    if (channelDao != null) {
      return channelDao;
    } else {
      synchronized(this) {
        if(channelDao == null) {
          channelDao = new ChannelGenreDaoImpl(this);
        }
        return channelDao;
      }
    }
  }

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
