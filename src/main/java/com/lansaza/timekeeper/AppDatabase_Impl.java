/*
 * Defines the concrete Room database for the app: it supplies an open helper whose delegate
 * creates, drops and validates six entity tables (downloaded voices, chimes, custom holidays,
 * caches, alarm configs and event items), an invalidation tracker over the same tables, a method
 * that empties them, and lazily built DAO objects. Room calls createOpenHelper to get the helper;
 * its delegate runs createAllTables then onCreate for a new file, onValidateSchema to check an
 * existing one, and onOpen when a connection opens. Table names are repeated as separate literals
 * in the DDL, the validation expectations, the tracker list and the delete and drop lists, so a
 * rename must touch all of them.
 */
package com.lansaza.timekeeper;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.core.data.alarm.AlarmDao;
import app.core.data.alarm.AlarmDaoImpl;
import app.core.data.cache.CacheDao;
import app.core.data.cache.CacheDaoImpl;
import app.core.data.chime.ChimeDao;
import app.core.data.chime.ChimeDaoImpl;
import app.core.data.event.EventDao;
import app.core.data.event.EventDaoImpl;
import app.core.data.voice.HolidayDao;
import app.core.data.voice.HolidayDaoImpl;
import app.core.data.voice.VoiceDao;
import app.core.data.voice.VoiceDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Each DAO field starts null and is set at most once by its getter; volatile lets the unlocked
 * first read in a getter see a fully built object published by another thread.
 */
public final class AppDatabase_Impl extends AppDatabase {
  public volatile ChimeDao chimeDao;

  public volatile VoiceDao voiceDao;

  public volatile HolidayDao holidayDao;

  public volatile CacheDao cacheDao;

  public volatile EventDao eventDao;

  public volatile AlarmDao alarmDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate is built with schema version 2, and the two strings passed after it are the
    // identity hashes RoomOpenHelper checks against the row stored in room_master_table when the
    // file is opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      // Creates all tables and records the schema identity hash.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets each statement run on a file that already has the table without
        // touching it. Column types, nullability and the fallback_id default of -1 here must match
        // onValidateSchema exactly, or the next open of a file built by this code fails
        // validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chime_downloaded_voices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ext_id` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `match_policy` TEXT, `try_match_policy` TEXT, `fallback_id` INTEGER NOT NULL DEFAULT -1, `directory` TEXT, `voice_directory` TEXT, `audio_files` TEXT, `broken` INTEGER NOT NULL, `create_time` INTEGER)");
        // The unique index rejects a second voice row with an ext_id already present; the
        // validator expects this exact index name, uniqueness and column.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_chime_downloaded_voices_ext_id` ON `chime_downloaded_voices` (`ext_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chime_chimes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `enable` INTEGER NOT NULL, `title` TEXT, `notes` TEXT, `volume` INTEGER NOT NULL, `voice_id` INTEGER NOT NULL, `mode` INTEGER NOT NULL, `times_list` TEXT, `days_of_week` TEXT, `datetimes_list` TEXT, `daterepeats_list` TEXT, `cron` TEXT, `support_holidays` INTEGER NOT NULL, `support_custom_days` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL)");
        // This index covers the primary key column id, and onValidateSchema expects it under this
        // name, so dropping it here alone makes validation fail.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_chime_chimes_id` ON `chime_chimes` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `custom_holiday` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_time` INTEGER NOT NULL, `text` TEXT, `type` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
        // chime_caches is keyed by the text column key rather than an autoincrement id, so each
        // key holds at most one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chime_caches` (`key` TEXT NOT NULL, `value` TEXT, `expire_time` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        // Unlike the tables above, alarm_config and event_items declare id without NOT NULL, which
        // is why their validator entries mark id as nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alarm_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `enabled` INTEGER NOT NULL, `title` TEXT, `text` TEXT, `image` TEXT, `triggerTime` INTEGER NOT NULL, `repeat` TEXT, `ringtone` TEXT, `volume` TEXT, `duration` INTEGER NOT NULL, `vibrate` TEXT, `lazyTimeInMinutes` INTEGER NOT NULL, `lazyCount` INTEGER NOT NULL, `ignoreManualDelay` INTEGER NOT NULL, `autoDelete` INTEGER NOT NULL, `music_clock` INTEGER NOT NULL, `play_list` TEXT, `data_analysis` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` INTEGER, `title` TEXT, `time` INTEGER NOT NULL, `complete` INTEGER, `query_id` TEXT, `system_marks` TEXT, `user_marks` TEXT, `create_time` INTEGER NOT NULL, `modify_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps room_master_table at a single row, so rerunning
        // table creation overwrites the stored hash instead of adding another row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8dec5a987b921f8def4226a0b02dbe20')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // RoomOpenHelper calls this on a destructive migration and then runs createAllTables;
        // room_master_table is not dropped here, and its row is overwritten by that later INSERT
        // OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `chime_downloaded_voices`");
        _db.execSQL("DROP TABLE IF EXISTS `chime_chimes`");
        _db.execSQL("DROP TABLE IF EXISTS `custom_holiday`");
        _db.execSQL("DROP TABLE IF EXISTS `chime_caches`");
        _db.execSQL("DROP TABLE IF EXISTS `alarm_config`");
        _db.execSQL("DROP TABLE IF EXISTS `event_items`");
        // Callbacks are told of the wipe only after every table is gone; mCallbacks may be null
        // when none were registered, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a newly created file, so callbacks here can already insert
        // seed rows into the tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before any callback runs, so a
        // callback's onOpen can query and write through this database with change tracking already
        // in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Checks every existing table against the schema its entity expects.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected TableInfo for each table from hard-coded columns and compares it
        // with what TableInfo.read finds in the live file, returning at the first mismatch;
        // RoomOpenHelper treats a false result as a failed open and reports its message. Each
        // Column takes the name, SQL type, a not-null flag, the primary-key position (1 for the
        // first key column, 0 for none) and the default value.
        final HashMap<String, TableInfo.Column> _columnsChimeDownloadedVoices = new HashMap<String, TableInfo.Column>(12);
        _columnsChimeDownloadedVoices.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsChimeDownloadedVoices.put("ext_id", new TableInfo.Column("ext_id", "INTEGER", true, 0, null, 1));
        _columnsChimeDownloadedVoices.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsChimeDownloadedVoices.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsChimeDownloadedVoices.put("match_policy", new TableInfo.Column("match_policy", "TEXT", false, 0, null, 1));
        _columnsChimeDownloadedVoices.put("try_match_policy", new TableInfo.Column("try_match_policy", "TEXT", false, 0, null, 1));
        // The default is compared as the text -1, matching DEFAULT -1 in the CREATE statement;
        // changing the default in only one of the two places fails validation.
        _columnsChimeDownloadedVoices.put("fallback_id", new TableInfo.Column("fallback_id", "INTEGER", true, 0, "-1", 1));
        _columnsChimeDownloadedVoices.put("directory", new TableInfo.Column("directory", "TEXT", false, 0, null, 1));
        _columnsChimeDownloadedVoices.put("voice_directory", new TableInfo.Column("voice_directory", "TEXT", false, 0, null, 1));
        _columnsChimeDownloadedVoices.put("audio_files", new TableInfo.Column("audio_files", "TEXT", false, 0, null, 1));
        _columnsChimeDownloadedVoices.put("broken", new TableInfo.Column("broken", "INTEGER", true, 0, null, 1));
        _columnsChimeDownloadedVoices.put("create_time", new TableInfo.Column("create_time", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChimeDownloadedVoices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChimeDownloadedVoices = new HashSet<TableInfo.Index>(1);
        // Index equality covers name, uniqueness and column list, so renaming ext_id or the index
        // means changing this and the CREATE INDEX together.
        _indicesChimeDownloadedVoices.add(new TableInfo.Index("index_chime_downloaded_voices_ext_id", true, Arrays.asList("ext_id")));
        final TableInfo _infoChimeDownloadedVoices = new TableInfo("chime_downloaded_voices", _columnsChimeDownloadedVoices, _foreignKeysChimeDownloadedVoices, _indicesChimeDownloadedVoices);
        // TableInfo.read reports the table's actual columns, foreign keys and indices; if the
        // table does not exist it has no columns, so equals fails and the result names the missing
        // table.
        final TableInfo _existingChimeDownloadedVoices = TableInfo.read(_db, "chime_downloaded_voices");
        if (!_infoChimeDownloadedVoices.equals(_existingChimeDownloadedVoices)) {
          // The message gives the table, the entity class in parentheses, then the expected and
          // found descriptions; for example a column that is INTEGER in the expectation but TEXT
          // in the file shows up as differing type fields in the two dumps.
          return new RoomOpenHelper.ValidationResult(false, "chime_downloaded_voices(com.lansaza.timekeeper.chime.VoiceDownloaded).\n"
                  + " Expected:\n" + _infoChimeDownloadedVoices + "\n"
                  + " Found:\n" + _existingChimeDownloadedVoices);
        }
        // Sixteen columns, matching the chime_chimes CREATE statement, with id as the only
        // primary-key column.
        final HashMap<String, TableInfo.Column> _columnsChimeChimes = new HashMap<String, TableInfo.Column>(16);
        _columnsChimeChimes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsChimeChimes.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0, null, 1));
        _columnsChimeChimes.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsChimeChimes.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, 1));
        _columnsChimeChimes.put("volume", new TableInfo.Column("volume", "INTEGER", true, 0, null, 1));
        _columnsChimeChimes.put("voice_id", new TableInfo.Column("voice_id", "INTEGER", true, 0, null, 1));
        _columnsChimeChimes.put("mode", new TableInfo.Column("mode", "INTEGER", true, 0, null, 1));
        _columnsChimeChimes.put("times_list", new TableInfo.Column("times_list", "TEXT", false, 0, null, 1));
        _columnsChimeChimes.put("days_of_week", new TableInfo.Column("days_of_week", "TEXT", false, 0, null, 1));
        _columnsChimeChimes.put("datetimes_list", new TableInfo.Column("datetimes_list", "TEXT", false, 0, null, 1));
        _columnsChimeChimes.put("daterepeats_list", new TableInfo.Column("daterepeats_list", "TEXT", false, 0, null, 1));
        _columnsChimeChimes.put("cron", new TableInfo.Column("cron", "TEXT", false, 0, null, 1));
        _columnsChimeChimes.put("support_holidays", new TableInfo.Column("support_holidays", "INTEGER", true, 0, null, 1));
        _columnsChimeChimes.put("support_custom_days", new TableInfo.Column("support_custom_days", "INTEGER", true, 0, null, 1));
        _columnsChimeChimes.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, 1));
        _columnsChimeChimes.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChimeChimes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChimeChimes = new HashSet<TableInfo.Index>(1);
        _indicesChimeChimes.add(new TableInfo.Index("index_chime_chimes_id", true, Arrays.asList("id")));
        final TableInfo _infoChimeChimes = new TableInfo("chime_chimes", _columnsChimeChimes, _foreignKeysChimeChimes, _indicesChimeChimes);
        final TableInfo _existingChimeChimes = TableInfo.read(_db, "chime_chimes");
        if (!_infoChimeChimes.equals(_existingChimeChimes)) {
          return new RoomOpenHelper.ValidationResult(false, "chime_chimes(com.lansaza.timekeeper.chime.ChimeData).\n"
                  + " Expected:\n" + _infoChimeChimes + "\n"
                  + " Found:\n" + _existingChimeChimes);
        }
        final HashMap<String, TableInfo.Column> _columnsCustomHoliday = new HashMap<String, TableInfo.Column>(5);
        _columnsCustomHoliday.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCustomHoliday.put("date_time", new TableInfo.Column("date_time", "INTEGER", true, 0, null, 1));
        _columnsCustomHoliday.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
        _columnsCustomHoliday.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsCustomHoliday.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomHoliday = new HashSet<TableInfo.ForeignKey>(0);
        // custom_holiday, like chime_caches, alarm_config and event_items after it, is expected to
        // have no indices and no foreign keys.
        final HashSet<TableInfo.Index> _indicesCustomHoliday = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomHoliday = new TableInfo("custom_holiday", _columnsCustomHoliday, _foreignKeysCustomHoliday, _indicesCustomHoliday);
        final TableInfo _existingCustomHoliday = TableInfo.read(_db, "custom_holiday");
        if (!_infoCustomHoliday.equals(_existingCustomHoliday)) {
          return new RoomOpenHelper.ValidationResult(false, "custom_holiday(com.lansaza.timekeeper.common.CustomHolidayData).\n"
                  + " Expected:\n" + _infoCustomHoliday + "\n"
                  + " Found:\n" + _existingCustomHoliday);
        }
        final HashMap<String, TableInfo.Column> _columnsChimeCaches = new HashMap<String, TableInfo.Column>(3);
        // key is not null and primary-key position 1, matching PRIMARY KEY(`key`) in the DDL
        // instead of an autoincrement id.
        _columnsChimeCaches.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, 1));
        _columnsChimeCaches.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        _columnsChimeCaches.put("expire_time", new TableInfo.Column("expire_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChimeCaches = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChimeCaches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChimeCaches = new TableInfo("chime_caches", _columnsChimeCaches, _foreignKeysChimeCaches, _indicesChimeCaches);
        final TableInfo _existingChimeCaches = TableInfo.read(_db, "chime_caches");
        if (!_infoChimeCaches.equals(_existingChimeCaches)) {
          return new RoomOpenHelper.ValidationResult(false, "chime_caches(com.lansaza.timekeeper.utils.LocalCacheData).\n"
                  + " Expected:\n" + _infoChimeCaches + "\n"
                  + " Found:\n" + _existingChimeCaches);
        }
        final HashMap<String, TableInfo.Column> _columnsAlarmConfig = new HashMap<String, TableInfo.Column>(18);
        // id is marked nullable (false) yet still primary-key position 1, mirroring the
        // alarm_config CREATE statement that omits NOT NULL for it.
        _columnsAlarmConfig.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsAlarmConfig.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("triggerTime", new TableInfo.Column("triggerTime", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("repeat", new TableInfo.Column("repeat", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("ringtone", new TableInfo.Column("ringtone", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("volume", new TableInfo.Column("volume", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("vibrate", new TableInfo.Column("vibrate", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("lazyTimeInMinutes", new TableInfo.Column("lazyTimeInMinutes", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("lazyCount", new TableInfo.Column("lazyCount", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("ignoreManualDelay", new TableInfo.Column("ignoreManualDelay", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("autoDelete", new TableInfo.Column("autoDelete", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("music_clock", new TableInfo.Column("music_clock", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("play_list", new TableInfo.Column("play_list", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("data_analysis", new TableInfo.Column("data_analysis", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarmConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarmConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlarmConfig = new TableInfo("alarm_config", _columnsAlarmConfig, _foreignKeysAlarmConfig, _indicesAlarmConfig);
        final TableInfo _existingAlarmConfig = TableInfo.read(_db, "alarm_config");
        if (!_infoAlarmConfig.equals(_existingAlarmConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "alarm_config(com.lansaza.timekeeper.alarm.AlarmConfig).\n"
                  + " Expected:\n" + _infoAlarmConfig + "\n"
                  + " Found:\n" + _existingAlarmConfig);
        }
        final HashMap<String, TableInfo.Column> _columnsEventItems = new HashMap<String, TableInfo.Column>(10);
        // As with alarm_config, id is a nullable primary key; type and complete are also nullable
        // integers, while time, create_time and modify_time are not null.
        _columnsEventItems.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsEventItems.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsEventItems.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsEventItems.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsEventItems.put("complete", new TableInfo.Column("complete", "INTEGER", false, 0, null, 1));
        _columnsEventItems.put("query_id", new TableInfo.Column("query_id", "TEXT", false, 0, null, 1));
        _columnsEventItems.put("system_marks", new TableInfo.Column("system_marks", "TEXT", false, 0, null, 1));
        _columnsEventItems.put("user_marks", new TableInfo.Column("user_marks", "TEXT", false, 0, null, 1));
        _columnsEventItems.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
        _columnsEventItems.put("modify_time", new TableInfo.Column("modify_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventItems = new TableInfo("event_items", _columnsEventItems, _foreignKeysEventItems, _indicesEventItems);
        final TableInfo _existingEventItems = TableInfo.read(_db, "event_items");
        if (!_infoEventItems.equals(_existingEventItems)) {
          return new RoomOpenHelper.ValidationResult(false, "event_items(com.lansaza.timekeeper.incoming.EventItem).\n"
                  + " Expected:\n" + _infoEventItems + "\n"
                  + " Found:\n" + _existingEventItems);
        }
        // Reached only when all six tables matched, which lets the open go ahead.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8dec5a987b921f8def4226a0b02dbe20", "5ebf8055cacc431f00339d054cc4f1f9");
    // Only the context is checked; the name is passed on unchanged, and a null name makes the
    // SQLite helper open an in-memory database.
    final Context _context = config.context;
    final String _name = config.name;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context)
        .name(_name)
        .callback(_openCallback)
        .build();
    // The configured factory picks the concrete helper; the RoomOpenHelper callback inside it does
    // the create, upgrade and validation work when a connection is first opened.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views are mapped, so observers watch the six entity tables listed below
    // directly; a new entity table must be added to this list before observers can watch it.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "chime_downloaded_voices","chime_chimes","custom_holiday","chime_caches","alarm_config","event_items");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, and deletes inside one transaction so either every table
    // is emptied or, if a delete throws, none are.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // DELETE keeps the AUTOINCREMENT counters in sqlite_sequence, so if the last voice row had
      // id 7, the next row inserted after clearing still gets id 8.
      _db.execSQL("DELETE FROM `chime_downloaded_voices`");
      _db.execSQL("DELETE FROM `chime_chimes`");
      _db.execSQL("DELETE FROM `custom_holiday`");
      _db.execSQL("DELETE FROM `chime_caches`");
      _db.execSQL("DELETE FROM `alarm_config`");
      _db.execSQL("DELETE FROM `event_items`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These run in finally, so they also follow a failed delete. A full WAL checkpoint and
      // VACUUM then shrink the file; VACUUM is skipped while an outer transaction is still open,
      // because SQLite cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the unlocked read returns an existing DAO, and the second null check
   * inside the lock stops two threads that both saw null from building two instances; each getter
   * below repeats this with its own field.
   */
  @Override
  public ChimeDao chimeDao() {
    if (chimeDao != null) {
      return chimeDao;
    } else {
      synchronized(this) {
        if(chimeDao == null) {
          chimeDao = new ChimeDaoImpl(this);
        }
        return chimeDao;
      }
    }
  }

  /**
   * Returns the same HolidayDaoImpl for the life of this database object, built on the first call
   * with this database as its owner.
   */
  @Override
  public HolidayDao holidayDao() {
    if (holidayDao != null) {
      return holidayDao;
    } else {
      synchronized(this) {
        if(holidayDao == null) {
          holidayDao = new HolidayDaoImpl(this);
        }
        return holidayDao;
      }
    }
  }

  /**
   * Same once-only pattern for the cache DAO; later calls skip the lock entirely once cacheDao is
   * set.
   */
  @Override
  public CacheDao cacheDao() {
    if (cacheDao != null) {
      return cacheDao;
    } else {
      synchronized(this) {
        if(cacheDao == null) {
          cacheDao = new CacheDaoImpl(this);
        }
        return cacheDao;
      }
    }
  }

  /**
   * The alarm DAO is created lazily under the database lock, so no DAO object exists until
   * something first asks for it.
   */
  @Override
  public AlarmDao alarmDao() {
    if (alarmDao != null) {
      return alarmDao;
    } else {
      synchronized(this) {
        if(alarmDao == null) {
          alarmDao = new AlarmDaoImpl(this);
        }
        return alarmDao;
      }
    }
  }

  /**
   * Event DAO getter; concurrent first calls block on the same lock as the other getters, so at
   * most one DAO is built at a time.
   */
  @Override
  public EventDao eventDao() {
    if (eventDao != null) {
      return eventDao;
    } else {
      synchronized(this) {
        if(eventDao == null) {
          eventDao = new EventDaoImpl(this);
        }
        return eventDao;
      }
    }
  }

  /**
   * Voice DAO getter; like the rest, it hands out the single VoiceDaoImpl stored in the volatile
   * voiceDao field.
   */
  @Override
  public VoiceDao voiceDao() {
    if (voiceDao != null) {
      return voiceDao;
    } else {
      synchronized(this) {
        if(voiceDao == null) {
          voiceDao = new VoiceDaoImpl(this);
        }
        return voiceDao;
      }
    }
  }
}
