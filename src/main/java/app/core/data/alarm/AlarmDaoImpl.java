/*
 * Implements AlarmDao on a RoomDatabase by binding AlarmConfig fields into SQL statements and
 * reading cursor rows back into new AlarmConfig objects. The constructor builds three statement
 * adapters that share the same positional binders, so the column order in the INSERT and UPDATE
 * texts must match the indexes used in __bind. Every read, blocking or observed, goes through
 * __query. Observed reads wrap __query in a Callable that the invalidation tracker re-runs
 * whenever alarm_config changes. Each write runs in its own transaction, which commits only if the
 * adapter call returns normally.
 */
package app.core.data.alarm;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lansaza.timekeeper.alarm.AlarmConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AlarmDaoImpl implements AlarmDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AlarmConfig> __insertionAdapterOfAlarmConfig;

  private final EntityDeletionOrUpdateAdapter<AlarmConfig> __deletionAdapterOfAlarmConfig;

  private final EntityDeletionOrUpdateAdapter<AlarmConfig> __updateAdapterOfAlarmConfig;

  public AlarmDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The statement is prepared once and reused for every insert. Under OR ABORT, an insert that
    // breaks a table constraint throws out of insert() before the transaction is marked
    // successful.
    this.__insertionAdapterOfAlarmConfig = new EntityInsertionAdapter<AlarmConfig>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `alarm_config` (`id`,`enabled`,`title`,`text`,`image`,`triggerTime`,`repeat`,`ringtone`,`volume`,`duration`,`vibrate`,`lazyTimeInMinutes`,`lazyCount`,`ignoreManualDelay`,`autoDelete`,`music_clock`,`play_list`,`data_analysis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmConfig value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfAlarmConfig = new EntityDeletionOrUpdateAdapter<AlarmConfig>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `alarm_config` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmConfig value) {
        // Only the key is bound, so a delete matches on id alone and the other field values of the
        // passed object play no part.
        __bindId(stmt, 1, value);
      }
    };
    this.__updateAdapterOfAlarmConfig = new EntityDeletionOrUpdateAdapter<AlarmConfig>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `alarm_config` SET `id` = ?,`enabled` = ?,`title` = ?,`text` = ?,`image` = ?,`triggerTime` = ?,`repeat` = ?,`ringtone` = ?,`volume` = ?,`duration` = ?,`vibrate` = ?,`lazyTimeInMinutes` = ?,`lazyCount` = ?,`ignoreManualDelay` = ?,`autoDelete` = ?,`music_clock` = ?,`play_list` = ?,`data_analysis` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmConfig value) {
        // Placeholders 1 to 18 take the new values, including id itself. Placeholder 19 takes id
        // again for the WHERE clause, so the row is found by the id the object already carries.
        __bind(stmt, value);
        __bindId(stmt, 19, value);
      }
    };
  }

  /**
   * A null Integer id is written as SQL NULL instead of being unboxed, which would throw
   * NullPointerException.
   */
  private static void __bindId(SupportSQLiteStatement stmt, int index, AlarmConfig value) {
    if (value.id == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value.id);
    }
  }

  /**
   * Null strings are stored as SQL NULL rather than passed to bindString.
   */
  private static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Fills placeholders 1 to 18 in the exact column order of both the INSERT and UPDATE texts,
   * storing booleans as 1 or 0. Adding or moving a column means changing both SQL strings, this
   * method and __query together.
   */
  private static void __bind(SupportSQLiteStatement stmt, AlarmConfig value) {
    __bindId(stmt, 1, value);
    stmt.bindLong(2, value.enabled ? 1 : 0);
    __bindString(stmt, 3, value.title);
    __bindString(stmt, 4, value.text);
    __bindString(stmt, 5, value.image);
    stmt.bindLong(6, value.triggerTime);
    __bindString(stmt, 7, value.repeat);
    __bindString(stmt, 8, value.ringtone);
    __bindString(stmt, 9, value.volume);
    stmt.bindLong(10, value.duration);
    __bindString(stmt, 11, value.vibrate);
    stmt.bindLong(12, value.lazyTime);
    stmt.bindLong(13, value.lazyCount);
    stmt.bindLong(14, value.ignoreManual ? 1 : 0);
    stmt.bindLong(15, value.autoDelete ? 1 : 0);
    stmt.bindLong(16, value.musicClock ? 1 : 0);
    __bindString(stmt, 17, value.playList);
    stmt.bindLong(18, value.analysis ? 1 : 0);
  }

  /**
   * Column positions are looked up once by name, so SELECT * maps correctly whatever the physical
   * column order, and a missing column throws before any row is read. Only one-shot callers pass
   * _release as true; the LiveData path passes false because it re-runs the same statement on
   * every invalidation.
   */
  private List<AlarmConfig> __query(RoomSQLiteQuery _statement, boolean _release) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfTriggerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTime");
      final int _cursorIndexOfRepeat = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat");
      final int _cursorIndexOfRingtone = CursorUtil.getColumnIndexOrThrow(_cursor, "ringtone");
      final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfVibrate = CursorUtil.getColumnIndexOrThrow(_cursor, "vibrate");
      final int _cursorIndexOfLazyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lazyTimeInMinutes");
      final int _cursorIndexOfLazyCount = CursorUtil.getColumnIndexOrThrow(_cursor, "lazyCount");
      final int _cursorIndexOfIgnoreManual = CursorUtil.getColumnIndexOrThrow(_cursor, "ignoreManualDelay");
      final int _cursorIndexOfAutoDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "autoDelete");
      final int _cursorIndexOfMusicClock = CursorUtil.getColumnIndexOrThrow(_cursor, "music_clock");
      final int _cursorIndexOfPlayList = CursorUtil.getColumnIndexOrThrow(_cursor, "play_list");
      final int _cursorIndexOfAnalysis = CursorUtil.getColumnIndexOrThrow(_cursor, "data_analysis");
      // The list is sized to the row count up front; a query with no rows gives an empty list,
      // never null.
      final List<AlarmConfig> _result = new ArrayList<AlarmConfig>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AlarmConfig _item = new AlarmConfig();
        // Text columns and the boxed id are tested with isNull first, while numeric columns such
        // as triggerTime and duration are read directly.
        _item.id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getInt(_cursorIndexOfId);
        // Any nonzero stored value maps to true: for example, 1 or 2 give true and 0 gives false.
        _item.enabled = _cursor.getInt(_cursorIndexOfEnabled) != 0;
        _item.title = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
        _item.text = _cursor.isNull(_cursorIndexOfText) ? null : _cursor.getString(_cursorIndexOfText);
        _item.image = _cursor.isNull(_cursorIndexOfImage) ? null : _cursor.getString(_cursorIndexOfImage);
        _item.triggerTime = _cursor.getLong(_cursorIndexOfTriggerTime);
        _item.repeat = _cursor.isNull(_cursorIndexOfRepeat) ? null : _cursor.getString(_cursorIndexOfRepeat);
        _item.ringtone = _cursor.isNull(_cursorIndexOfRingtone) ? null : _cursor.getString(_cursorIndexOfRingtone);
        _item.volume = _cursor.isNull(_cursorIndexOfVolume) ? null : _cursor.getString(_cursorIndexOfVolume);
        _item.duration = _cursor.getInt(_cursorIndexOfDuration);
        _item.vibrate = _cursor.isNull(_cursorIndexOfVibrate) ? null : _cursor.getString(_cursorIndexOfVibrate);
        _item.lazyTime = _cursor.getInt(_cursorIndexOfLazyTime);
        _item.lazyCount = _cursor.getInt(_cursorIndexOfLazyCount);
        _item.ignoreManual = _cursor.getInt(_cursorIndexOfIgnoreManual) != 0;
        _item.autoDelete = _cursor.getInt(_cursorIndexOfAutoDelete) != 0;
        _item.musicClock = _cursor.getInt(_cursorIndexOfMusicClock) != 0;
        _item.playList = _cursor.isNull(_cursorIndexOfPlayList) ? null : _cursor.getString(_cursorIndexOfPlayList);
        _item.analysis = _cursor.getInt(_cursorIndexOfAnalysis) != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed even when mapping throws. The statement goes back to Room's pool only
      // when the caller will not reuse it.
      _cursor.close();
      if (_release) {
        _statement.release();
      }
    }
  }

  /**
   * Shared by both observe methods. The returned LiveData runs call() while it has active
   * observers and again each time alarm_config is invalidated, and inTransaction false means the
   * read is not wrapped in a transaction.
   */
  private <T> LiveData<T> __observe(final RoomSQLiteQuery _statement, final boolean _single) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"alarm_config"}, false, new Callable<T>() {
      @Override
      @SuppressWarnings("unchecked")
      public T call() throws Exception {
        final List<AlarmConfig> _result = __query(_statement, false);
        // With _single true this returns the first row or null; otherwise it returns the whole
        // list. The unchecked cast holds only because observeAll pairs false with a list type and
        // observeAlarm pairs true with AlarmConfig.
        return (T) (!_single ? _result : _result.isEmpty() ? null : _result.get(0));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<AlarmConfig> getAll() {
    final String _sql = "SELECT * FROM alarm_config";
    // The statement has zero arguments to bind and is released right after this single read.
    return __query(RoomSQLiteQuery.acquire(_sql, 0), true);
  }

  @Override
  public LiveData<List<AlarmConfig>> observeAll() {
    final String _sql = "SELECT * FROM alarm_config";
    return __observe(RoomSQLiteQuery.acquire(_sql, 0), false);
  }

  @Override
  public AlarmConfig getAlarm(int id) {
    final String _sql = "SELECT * FROM alarm_config WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final List<AlarmConfig> _result = __query(_statement, true);
    // With no matching row the result is null rather than an exception. If several rows matched,
    // only the first in cursor order would be returned.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public LiveData<AlarmConfig> observeAlarm(int id) {
    final String _sql = "SELECT * FROM alarm_config WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    // The bound id is fixed for the life of this LiveData, so observing another id needs a new
    // call.
    return __observe(_statement, true);
  }

  @Override
  public long insert(AlarmConfig alarm) {
    // This check comes before the blocking transaction opens, so a call made inside a suspending
    // transaction fails at once.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the SQLite row id of the new row.
      long _result = __insertionAdapterOfAlarmConfig.insertAndReturnId(alarm);
      // Marking success before returning lets endTransaction commit. If the adapter throws, this
      // step is skipped and endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(AlarmConfig alarm) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, so 0 means no row had this id; the transaction
      // still commits.
      _total += __updateAdapterOfAlarmConfig.handle(alarm);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(AlarmConfig alarm) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // The count is 1 when a row with this id was removed and 0 when none existed.
      _total += __deletionAdapterOfAlarmConfig.handle(alarm);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }
}
