/*
 * Implements ChimeDao by binding ChimeData fields into SQL statements and mapping chime_chimes
 * cursor rows back into new ChimeData objects. Row mapping lives in __rows and cursor handling in
 * __query, which every read path uses. observeAll hands that query to the invalidation tracker, so
 * its LiveData re-runs it whenever the table changes. The insert and update adapters share __bind,
 * so both column lists must keep the order of its indexes, and each write commits in its own
 * transaction only when the adapter returns normally.
 */
package app.core.data.chime;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lansaza.timekeeper.chime.ChimeData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ChimeDaoImpl implements ChimeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChimeData> __insertionAdapterOfChimeData;

  private final EntityDeletionOrUpdateAdapter<ChimeData> __updateAdapterOfChimeData;

  public ChimeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChimeData = new EntityInsertionAdapter<ChimeData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a ChimeData whose id is still 0 is inserted
        // with a NULL id, while any other id, such as 7, is stored as given.
        return "INSERT OR ABORT INTO `chime_chimes` (`id`,`enable`,`title`,`notes`,`volume`,`voice_id`,`mode`,`times_list`,`days_of_week`,`datetimes_list`,`daterepeats_list`,`cron`,`support_holidays`,`support_custom_days`,`start_time`,`end_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChimeData value) {
        __bind(stmt, value);
      }
    };
    this.__updateAdapterOfChimeData = new EntityDeletionOrUpdateAdapter<ChimeData>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `chime_chimes` SET `id` = ?,`enable` = ?,`title` = ?,`notes` = ?,`volume` = ?,`voice_id` = ?,`mode` = ?,`times_list` = ?,`days_of_week` = ?,`datetimes_list` = ?,`daterepeats_list` = ?,`cron` = ?,`support_holidays` = ?,`support_custom_days` = ?,`start_time` = ?,`end_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChimeData value) {
        // Placeholders 1 to 16 carry the new values and placeholder 17 repeats id for the WHERE
        // clause. The update does not use nullif, so an id of 0 targets a row whose id is
        // literally 0.
        __bind(stmt, value);
        stmt.bindLong(17, value.id);
      }
    };
  }

  /**
   * Binds the 16 columns in the order both SQL texts list them. id is a primitive and is always
   * bound as a number, with only the INSERT text mapping 0 to NULL. Booleans are stored as 1 or 0.
   */
  private static void __bind(SupportSQLiteStatement stmt, ChimeData value) {
    stmt.bindLong(1, value.id);
    stmt.bindLong(2, value.enable ? 1 : 0);
    __bindString(stmt, 3, value.title);
    __bindString(stmt, 4, value.notes);
    stmt.bindLong(5, value.volume);
    stmt.bindLong(6, value.voiceId);
    stmt.bindLong(7, value.repeatMode);
    __bindString(stmt, 8, value.timeList);
    __bindString(stmt, 9, value.weekList);
    __bindString(stmt, 10, value.dateTimes);
    __bindString(stmt, 11, value.dateRepeats);
    __bindString(stmt, 12, value.cron);
    stmt.bindLong(13, value.holiday ? 1 : 0);
    stmt.bindLong(14, value.customday ? 1 : 0);
    stmt.bindLong(15, value.startTime);
    stmt.bindLong(16, value.endTime);
  }

  /**
   * Null strings are stored as SQL NULL.
   */
  private static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Reads from the cursor's current position to its end and does not close it, so it expects a
   * freshly opened cursor. Column indexes are resolved once by name, and a missing column throws
   * before any row is read.
   */
  private static List<ChimeData> __rows(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
    final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
    final int _cursorIndexOfVoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_id");
    final int _cursorIndexOfRepeatMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
    final int _cursorIndexOfTimeList = CursorUtil.getColumnIndexOrThrow(_cursor, "times_list");
    final int _cursorIndexOfWeekList = CursorUtil.getColumnIndexOrThrow(_cursor, "days_of_week");
    final int _cursorIndexOfDateTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "datetimes_list");
    final int _cursorIndexOfDateRepeats = CursorUtil.getColumnIndexOrThrow(_cursor, "daterepeats_list");
    final int _cursorIndexOfCron = CursorUtil.getColumnIndexOrThrow(_cursor, "cron");
    final int _cursorIndexOfHoliday = CursorUtil.getColumnIndexOrThrow(_cursor, "support_holidays");
    final int _cursorIndexOfCustomday = CursorUtil.getColumnIndexOrThrow(_cursor, "support_custom_days");
    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
    final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
    final List<ChimeData> _result = new ArrayList<ChimeData>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final ChimeData _item = new ChimeData();
      // id, volume, voiceId, repeatMode and the start and end times are read without a null check;
      // only the text columns are tested with isNull.
      _item.id = _cursor.getInt(_cursorIndexOfId);
      _item.enable = _cursor.getInt(_cursorIndexOfEnable) != 0;
      _item.title = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
      _item.notes = _cursor.isNull(_cursorIndexOfNotes) ? null : _cursor.getString(_cursorIndexOfNotes);
      _item.volume = _cursor.getInt(_cursorIndexOfVolume);
      _item.voiceId = _cursor.getInt(_cursorIndexOfVoiceId);
      _item.repeatMode = _cursor.getInt(_cursorIndexOfRepeatMode);
      _item.timeList = _cursor.isNull(_cursorIndexOfTimeList) ? null : _cursor.getString(_cursorIndexOfTimeList);
      _item.weekList = _cursor.isNull(_cursorIndexOfWeekList) ? null : _cursor.getString(_cursorIndexOfWeekList);
      _item.dateTimes = _cursor.isNull(_cursorIndexOfDateTimes) ? null : _cursor.getString(_cursorIndexOfDateTimes);
      _item.dateRepeats = _cursor.isNull(_cursorIndexOfDateRepeats) ? null : _cursor.getString(_cursorIndexOfDateRepeats);
      _item.cron = _cursor.isNull(_cursorIndexOfCron) ? null : _cursor.getString(_cursorIndexOfCron);
      // Any nonzero stored flag is read as true.
      _item.holiday = _cursor.getInt(_cursorIndexOfHoliday) != 0;
      _item.customday = _cursor.getInt(_cursorIndexOfCustomday) != 0;
      _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
      _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
      _result.add(_item);
    }
    return _result;
  }

  /**
   * Closes the cursor in every case but releases the statement only when _release is true.
   * observeAll passes false because the tracker re-runs the same statement on each change.
   */
  private List<ChimeData> __query(RoomSQLiteQuery _statement, boolean _release) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __rows(_cursor);
    } finally {
      _cursor.close();
      if (_release) {
        _statement.release();
      }
    }
  }

  @Override
  public List<ChimeData> getAll() {
    final String _sql = "SELECT * FROM chime_chimes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __query(_statement, true);
  }

  @Override
  public LiveData<List<ChimeData>> observeAll() {
    final String _sql = "SELECT * FROM chime_chimes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData queries while observed and again after each write to chime_chimes.
    // inTransaction is false, so the read is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"chime_chimes"}, false, new Callable<List<ChimeData>>() {
      @Override
      public List<ChimeData> call() throws Exception {
        return __query(_statement, false);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public ChimeData findById(int id) {
    final String _sql = "SELECT * FROM chime_chimes WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final List<ChimeData> _result = __query(_statement, true);
    // Returns null when no row has this id; otherwise it returns the first row read.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public long insert(ChimeData chime) {
    // Fails at once if called inside a suspending transaction, before a blocking transaction is
    // opened here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the SQLite row id of the inserted row.
      long _result = __insertionAdapterOfChimeData.insertAndReturnId(chime);
      // Without this mark, endTransaction rolls back. That is what happens when the adapter
      // throws, for example on a constraint conflict under OR ABORT.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(ChimeData chime) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed: 0 when no row has the object's id, and the
      // transaction still commits.
      _total += __updateAdapterOfChimeData.handle(chime);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }
}
