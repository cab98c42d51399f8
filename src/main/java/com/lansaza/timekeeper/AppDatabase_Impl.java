package com.lansaza.timekeeper;

import android.content.Context;

import d.r.g_2;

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

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * The DAO fields are volatile so the unlocked null check in each accessor only ever sees a fully
   * built instance.
   */
  public volatile ChimeDao chimeDao;

  public volatile VoiceDao voiceDao;

  public volatile HolidayDao holidayDao;

  public volatile CacheDao cacheDao;

  public volatile EventDao eventDao;

  public volatile AlarmDao alarmDao;

  @Override
  public d.t.a.c_2 f(d.r.a config) {
    // The 2 passed here is the schema version. The first hash must equal the one the create step
    // writes into room_master_table, so any schema change has to update the CREATE statements, the
    // expected-column maps below and both hashes together.
    final d.r.j_2 _openCallback = new d.r.j_2(config, new d.r.j_2.a(2) {
      // Creates all tables and records the schema identity hash.
      @Override
      public void a(d.t.a.b _db) {
        ((d.t.a.f.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS `chime_downloaded_voices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ext_id` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `match_policy` TEXT, `try_match_policy` TEXT, `fallback_id` INTEGER NOT NULL DEFAULT -1, `directory` TEXT, `voice_directory` TEXT, `audio_files` TEXT, `broken` INTEGER NOT NULL, `create_time` INTEGER)");
        ((d.t.a.f.a) _db).a.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_chime_downloaded_voices_ext_id` ON `chime_downloaded_voices` (`ext_id`)");
        ((d.t.a.f.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS `chime_chimes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `enable` INTEGER NOT NULL, `title` TEXT, `notes` TEXT, `volume` INTEGER NOT NULL, `voice_id` INTEGER NOT NULL, `mode` INTEGER NOT NULL, `times_list` TEXT, `days_of_week` TEXT, `datetimes_list` TEXT, `daterepeats_list` TEXT, `cron` TEXT, `support_holidays` INTEGER NOT NULL, `support_custom_days` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL)");
        ((d.t.a.f.a) _db).a.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_chime_chimes_id` ON `chime_chimes` (`id`)");
        ((d.t.a.f.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS `custom_holiday` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_time` INTEGER NOT NULL, `text` TEXT, `type` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
        ((d.t.a.f.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS `chime_caches` (`key` TEXT NOT NULL, `value` TEXT, `expire_time` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        ((d.t.a.f.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS `alarm_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `enabled` INTEGER NOT NULL, `title` TEXT, `text` TEXT, `image` TEXT, `triggerTime` INTEGER NOT NULL, `repeat` TEXT, `ringtone` TEXT, `volume` TEXT, `duration` INTEGER NOT NULL, `vibrate` TEXT, `lazyTimeInMinutes` INTEGER NOT NULL, `lazyCount` INTEGER NOT NULL, `ignoreManualDelay` INTEGER NOT NULL, `autoDelete` INTEGER NOT NULL, `music_clock` INTEGER NOT NULL, `play_list` TEXT, `data_analysis` INTEGER NOT NULL)");
        ((d.t.a.f.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS `event_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` INTEGER, `title` TEXT, `time` INTEGER NOT NULL, `complete` INTEGER, `query_id` TEXT, `system_marks` TEXT, `user_marks` TEXT, `create_time` INTEGER NOT NULL, `modify_time` INTEGER NOT NULL)");
        ((d.t.a.f.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((d.t.a.f.a) _db).a.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8dec5a987b921f8def4226a0b02dbe20')");
      }

      // Checks every existing table against the schema its entity expects.
      @Override
      public d.r.j_2.b b(d.t.a.b _db) {
        // Each column descriptor gives the name, the SQL type, whether the column is NOT NULL, its
        // position in the primary key (1 for the key column, 0 otherwise) and its default text.
        // These must agree exactly with the CREATE statement above, or an unchanged database fails
        // validation.
        final HashMap<String, d.r.r.c_2.a> _columnsChimeDownloadedVoices = new HashMap<String, d.r.r.c_2.a>(12);
        _columnsChimeDownloadedVoices.put("id", new d.r.r.c_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsChimeDownloadedVoices.put("ext_id", new d.r.r.c_2.a("ext_id", "INTEGER", true, 0, null, 1));
        _columnsChimeDownloadedVoices.put("title", new d.r.r.c_2.a("title", "TEXT", false, 0, null, 1));
        _columnsChimeDownloadedVoices.put("description", new d.r.r.c_2.a("description", "TEXT", false, 0, null, 1));
        _columnsChimeDownloadedVoices.put("match_policy", new d.r.r.c_2.a("match_policy", "TEXT", false, 0, null, 1));
        _columnsChimeDownloadedVoices.put("try_match_policy", new d.r.r.c_2.a("try_match_policy", "TEXT", false, 0, null, 1));
        // The default is compared as text, so "-1" here must match `DEFAULT -1` in the CREATE
        // statement character for character.
        _columnsChimeDownloadedVoices.put("fallback_id", new d.r.r.c_2.a("fallback_id", "INTEGER", true, 0, "-1", 1));
        _columnsChimeDownloadedVoices.put("directory", new d.r.r.c_2.a("directory", "TEXT", false, 0, null, 1));
        _columnsChimeDownloadedVoices.put("voice_directory", new d.r.r.c_2.a("voice_directory", "TEXT", false, 0, null, 1));
        _columnsChimeDownloadedVoices.put("audio_files", new d.r.r.c_2.a("audio_files", "TEXT", false, 0, null, 1));
        _columnsChimeDownloadedVoices.put("broken", new d.r.r.c_2.a("broken", "INTEGER", true, 0, null, 1));
        _columnsChimeDownloadedVoices.put("create_time", new d.r.r.c_2.a("create_time", "INTEGER", false, 0, null, 1));
        // No table declares foreign keys, so every expected foreign-key set is empty and must stay
        // empty to match the live schema.
        final HashSet<d.r.r.c_2.b> _foreignKeysChimeDownloadedVoices = new HashSet<d.r.r.c_2.b>(0);
        final HashSet<d.r.r.c_2.d_2> _indicesChimeDownloadedVoices = new HashSet<d.r.r.c_2.d_2>(1);
        // The index is unique on ext_id, so at most one downloaded-voice row can exist per
        // external id.
        _indicesChimeDownloadedVoices.add(new d.r.r.c_2.d_2("index_chime_downloaded_voices_ext_id", true, Arrays.asList("ext_id")));
        final d.r.r.c_2 _infoChimeDownloadedVoices = new d.r.r.c_2("chime_downloaded_voices", _columnsChimeDownloadedVoices, _foreignKeysChimeDownloadedVoices, _indicesChimeDownloadedVoices);
        final d.r.r.c_2 _existingChimeDownloadedVoices = d.r.r.c_2.a(_db, "chime_downloaded_voices");
        // Validation stops at the first table that differs, so later tables are not checked and
        // the message names only that one table and its entity class.
        if (!_infoChimeDownloadedVoices.equals(_existingChimeDownloadedVoices)) {
          return new d.r.j_2.b(false, "chime_downloaded_voices(com.lansaza.timekeeper.chime.VoiceDownloaded).\n"
                  + " Expected:\n" + _infoChimeDownloadedVoices + "\n"
                  + " Found:\n" + _existingChimeDownloadedVoices);
        }
        // 16 is the number of columns put below, which matches the 16 columns in the chime_chimes
        // CREATE statement.
        final HashMap<String, d.r.r.c_2.a> _columnsChimeChimes = new HashMap<String, d.r.r.c_2.a>(16);
        _columnsChimeChimes.put("id", new d.r.r.c_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsChimeChimes.put("enable", new d.r.r.c_2.a("enable", "INTEGER", true, 0, null, 1));
        _columnsChimeChimes.put("title", new d.r.r.c_2.a("title", "TEXT", false, 0, null, 1));
        _columnsChimeChimes.put("notes", new d.r.r.c_2.a("notes", "TEXT", false, 0, null, 1));
        _columnsChimeChimes.put("volume", new d.r.r.c_2.a("volume", "INTEGER", true, 0, null, 1));
        _columnsChimeChimes.put("voice_id", new d.r.r.c_2.a("voice_id", "INTEGER", true, 0, null, 1));
        _columnsChimeChimes.put("mode", new d.r.r.c_2.a("mode", "INTEGER", true, 0, null, 1));
        _columnsChimeChimes.put("times_list", new d.r.r.c_2.a("times_list", "TEXT", false, 0, null, 1));
        _columnsChimeChimes.put("days_of_week", new d.r.r.c_2.a("days_of_week", "TEXT", false, 0, null, 1));
        _columnsChimeChimes.put("datetimes_list", new d.r.r.c_2.a("datetimes_list", "TEXT", false, 0, null, 1));
        _columnsChimeChimes.put("daterepeats_list", new d.r.r.c_2.a("daterepeats_list", "TEXT", false, 0, null, 1));
        _columnsChimeChimes.put("cron", new d.r.r.c_2.a("cron", "TEXT", false, 0, null, 1));
        _columnsChimeChimes.put("support_holidays", new d.r.r.c_2.a("support_holidays", "INTEGER", true, 0, null, 1));
        _columnsChimeChimes.put("support_custom_days", new d.r.r.c_2.a("support_custom_days", "INTEGER", true, 0, null, 1));
        _columnsChimeChimes.put("start_time", new d.r.r.c_2.a("start_time", "INTEGER", true, 0, null, 1));
        _columnsChimeChimes.put("end_time", new d.r.r.c_2.a("end_time", "INTEGER", true, 0, null, 1));
        final HashSet<d.r.r.c_2.b> _foreignKeysChimeChimes = new HashSet<d.r.r.c_2.b>(0);
        final HashSet<d.r.r.c_2.d_2> _indicesChimeChimes = new HashSet<d.r.r.c_2.d_2>(1);
        // The unique index on `id` repeats what the primary key already guarantees. It is still
        // listed because the create step builds it, and the live index set has to match.
        _indicesChimeChimes.add(new d.r.r.c_2.d_2("index_chime_chimes_id", true, Arrays.asList("id")));
        final d.r.r.c_2 _infoChimeChimes = new d.r.r.c_2("chime_chimes", _columnsChimeChimes, _foreignKeysChimeChimes, _indicesChimeChimes);
        final d.r.r.c_2 _existingChimeChimes = d.r.r.c_2.a(_db, "chime_chimes");
        if (!_infoChimeChimes.equals(_existingChimeChimes)) {
          return new d.r.j_2.b(false, "chime_chimes(com.lansaza.timekeeper.chime.ChimeData).\n"
                  + " Expected:\n" + _infoChimeChimes + "\n"
                  + " Found:\n" + _existingChimeChimes);
        }
        final HashMap<String, d.r.r.c_2.a> _columnsCustomHoliday = new HashMap<String, d.r.r.c_2.a>(5);
        _columnsCustomHoliday.put("id", new d.r.r.c_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsCustomHoliday.put("date_time", new d.r.r.c_2.a("date_time", "INTEGER", true, 0, null, 1));
        _columnsCustomHoliday.put("text", new d.r.r.c_2.a("text", "TEXT", false, 0, null, 1));
        _columnsCustomHoliday.put("type", new d.r.r.c_2.a("type", "INTEGER", true, 0, null, 1));
        _columnsCustomHoliday.put("status", new d.r.r.c_2.a("status", "INTEGER", true, 0, null, 1));
        final HashSet<d.r.r.c_2.b> _foreignKeysCustomHoliday = new HashSet<d.r.r.c_2.b>(0);
        final HashSet<d.r.r.c_2.d_2> _indicesCustomHoliday = new HashSet<d.r.r.c_2.d_2>(0);
        final d.r.r.c_2 _infoCustomHoliday = new d.r.r.c_2("custom_holiday", _columnsCustomHoliday, _foreignKeysCustomHoliday, _indicesCustomHoliday);
        final d.r.r.c_2 _existingCustomHoliday = d.r.r.c_2.a(_db, "custom_holiday");
        if (!_infoCustomHoliday.equals(_existingCustomHoliday)) {
          return new d.r.j_2.b(false, "custom_holiday(com.lansaza.timekeeper.common.CustomHolidayData).\n"
                  + " Expected:\n" + _infoCustomHoliday + "\n"
                  + " Found:\n" + _existingCustomHoliday);
        }
        final HashMap<String, d.r.r.c_2.a> _columnsChimeCaches = new HashMap<String, d.r.r.c_2.a>(3);
        // chime_caches is keyed by its text `key` with no autoincrement id. Writes with an
        // existing key collide on that primary key.
        _columnsChimeCaches.put("key", new d.r.r.c_2.a("key", "TEXT", true, 1, null, 1));
        _columnsChimeCaches.put("value", new d.r.r.c_2.a("value", "TEXT", false, 0, null, 1));
        _columnsChimeCaches.put("expire_time", new d.r.r.c_2.a("expire_time", "INTEGER", true, 0, null, 1));
        final HashSet<d.r.r.c_2.b> _foreignKeysChimeCaches = new HashSet<d.r.r.c_2.b>(0);
        final HashSet<d.r.r.c_2.d_2> _indicesChimeCaches = new HashSet<d.r.r.c_2.d_2>(0);
        final d.r.r.c_2 _infoChimeCaches = new d.r.r.c_2("chime_caches", _columnsChimeCaches, _foreignKeysChimeCaches, _indicesChimeCaches);
        final d.r.r.c_2 _existingChimeCaches = d.r.r.c_2.a(_db, "chime_caches");
        if (!_infoChimeCaches.equals(_existingChimeCaches)) {
          return new d.r.j_2.b(false, "chime_caches(com.lansaza.timekeeper.utils.LocalCacheData).\n"
                  + " Expected:\n" + _infoChimeCaches + "\n"
                  + " Found:\n" + _existingChimeCaches);
        }
        final HashMap<String, d.r.r.c_2.a> _columnsAlarmConfig = new HashMap<String, d.r.r.c_2.a>(18);
        // This id is marked nullable (false) because the alarm_config CREATE statement omits NOT
        // NULL on its primary key. Adding NOT NULL in only one of the two places breaks the
        // comparison.
        _columnsAlarmConfig.put("id", new d.r.r.c_2.a("id", "INTEGER", false, 1, null, 1));
        _columnsAlarmConfig.put("enabled", new d.r.r.c_2.a("enabled", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("title", new d.r.r.c_2.a("title", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("text", new d.r.r.c_2.a("text", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("image", new d.r.r.c_2.a("image", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("triggerTime", new d.r.r.c_2.a("triggerTime", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("repeat", new d.r.r.c_2.a("repeat", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("ringtone", new d.r.r.c_2.a("ringtone", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("volume", new d.r.r.c_2.a("volume", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("duration", new d.r.r.c_2.a("duration", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("vibrate", new d.r.r.c_2.a("vibrate", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("lazyTimeInMinutes", new d.r.r.c_2.a("lazyTimeInMinutes", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("lazyCount", new d.r.r.c_2.a("lazyCount", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("ignoreManualDelay", new d.r.r.c_2.a("ignoreManualDelay", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("autoDelete", new d.r.r.c_2.a("autoDelete", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("music_clock", new d.r.r.c_2.a("music_clock", "INTEGER", true, 0, null, 1));
        _columnsAlarmConfig.put("play_list", new d.r.r.c_2.a("play_list", "TEXT", false, 0, null, 1));
        _columnsAlarmConfig.put("data_analysis", new d.r.r.c_2.a("data_analysis", "INTEGER", true, 0, null, 1));
        final HashSet<d.r.r.c_2.b> _foreignKeysAlarmConfig = new HashSet<d.r.r.c_2.b>(0);
        final HashSet<d.r.r.c_2.d_2> _indicesAlarmConfig = new HashSet<d.r.r.c_2.d_2>(0);
        final d.r.r.c_2 _infoAlarmConfig = new d.r.r.c_2("alarm_config", _columnsAlarmConfig, _foreignKeysAlarmConfig, _indicesAlarmConfig);
        final d.r.r.c_2 _existingAlarmConfig = d.r.r.c_2.a(_db, "alarm_config");
        if (!_infoAlarmConfig.equals(_existingAlarmConfig)) {
          return new d.r.j_2.b(false, "alarm_config(com.lansaza.timekeeper.alarm.AlarmConfig).\n"
                  + " Expected:\n" + _infoAlarmConfig + "\n"
                  + " Found:\n" + _existingAlarmConfig);
        }
        final HashMap<String, d.r.r.c_2.a> _columnsEventItems = new HashMap<String, d.r.r.c_2.a>(10);
        // event_items, like alarm_config, declares its key without NOT NULL, so the descriptor
        // must stay nullable. `type` and `complete` are nullable here too, unlike most flag
        // columns elsewhere.
        _columnsEventItems.put("id", new d.r.r.c_2.a("id", "INTEGER", false, 1, null, 1));
        _columnsEventItems.put("type", new d.r.r.c_2.a("type", "INTEGER", false, 0, null, 1));
        _columnsEventItems.put("title", new d.r.r.c_2.a("title", "TEXT", false, 0, null, 1));
        _columnsEventItems.put("time", new d.r.r.c_2.a("time", "INTEGER", true, 0, null, 1));
        _columnsEventItems.put("complete", new d.r.r.c_2.a("complete", "INTEGER", false, 0, null, 1));
        _columnsEventItems.put("query_id", new d.r.r.c_2.a("query_id", "TEXT", false, 0, null, 1));
        _columnsEventItems.put("system_marks", new d.r.r.c_2.a("system_marks", "TEXT", false, 0, null, 1));
        _columnsEventItems.put("user_marks", new d.r.r.c_2.a("user_marks", "TEXT", false, 0, null, 1));
        _columnsEventItems.put("create_time", new d.r.r.c_2.a("create_time", "INTEGER", true, 0, null, 1));
        _columnsEventItems.put("modify_time", new d.r.r.c_2.a("modify_time", "INTEGER", true, 0, null, 1));
        final HashSet<d.r.r.c_2.b> _foreignKeysEventItems = new HashSet<d.r.r.c_2.b>(0);
        final HashSet<d.r.r.c_2.d_2> _indicesEventItems = new HashSet<d.r.r.c_2.d_2>(0);
        final d.r.r.c_2 _infoEventItems = new d.r.r.c_2("event_items", _columnsEventItems, _foreignKeysEventItems, _indicesEventItems);
        final d.r.r.c_2 _existingEventItems = d.r.r.c_2.a(_db, "event_items");
        if (!_infoEventItems.equals(_existingEventItems)) {
          return new d.r.j_2.b(false, "event_items(com.lansaza.timekeeper.incoming.EventItem).\n"
                  + " Expected:\n" + _infoEventItems + "\n"
                  + " Found:\n" + _existingEventItems);
        }
        // Reaching this point means all six tables matched, and the open can go on with no error
        // message.
        return new d.r.j_2.b(true, null);
      }
    }, "8dec5a987b921f8def4226a0b02dbe20", "5ebf8055cacc431f00339d054cc4f1f9");
    // The context and name are read from the configuration only after the callback is built. The
    // callback itself does not need them.
    final Context _context = config.b;
    final String _name = config.c;
    // A missing context fails here with IllegalArgumentException, before any helper is created.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final d.t.a.c_2.b _sqliteConfig = new d.t.a.c_2.b(_context, _name, _openCallback);
    // The helper comes from the factory held in the configuration. This method returns it without
    // opening the database.
    final d.t.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public g_2 e() {
    // Both maps are empty because the schema has no shadow tables and no views. The table list
    // that follows must name every table created above, or changes to a missing table go
    // unreported.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new g_2(this, _shadowTablesMap, _viewTables, "chime_downloaded_voices","chime_chimes","custom_holiday","chime_caches","alarm_config","event_items");
  }

  /**
   * This is double-checked locking. The fast path skips the lock once the DAO exists, and the
   * second check inside the lock stops two threads from each building one. At most one
   * ChimeDaoImpl is created per database instance.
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
   * Same lazy, locked, single-instance pattern as chimeDao, for HolidayDaoImpl.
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
   * Same lazy, locked, single-instance pattern as chimeDao, for CacheDaoImpl.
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
   * Same lazy, locked, single-instance pattern as chimeDao, for AlarmDaoImpl.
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
   * Same lazy, locked, single-instance pattern as chimeDao, for EventDaoImpl.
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
   * Same lazy, locked, single-instance pattern as chimeDao, for VoiceDaoImpl.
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
