/*
 * Implements HolidayDao by binding CustomHolidayData fields into SQL statements and mapping
 * custom_holiday rows back into new objects through one shared __query. The blocking type lookup
 * releases its statement after one read. observeAll instead gives its statement to the
 * invalidation tracker, which re-runs it on every change to custom_holiday. Insert and delete each
 * run in their own transaction, which commits only when the adapter returns normally.
 */
package app.core.data.voice;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lansaza.timekeeper.common.CustomHolidayData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class HolidayDaoImpl implements HolidayDao {
  /** Public: the chime scheduler runs its own queries on custom_holiday through it. */
  public final RoomDatabase __db;

  private final EntityInsertionAdapter<CustomHolidayData> __insertionAdapterOfCustomHolidayData;

  private final EntityDeletionOrUpdateAdapter<CustomHolidayData> __deletionAdapterOfCustomHolidayData;

  public HolidayDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomHolidayData = new EntityInsertionAdapter<CustomHolidayData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL, so a new holiday whose id is still 0 is not
        // stored with 0 as its key; a nonzero id such as 12 is stored as given.
        return "INSERT OR ABORT INTO `custom_holiday` (`id`,`date_time`,`text`,`type`,`status`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomHolidayData value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.dateTime);
        // text is the only nullable column and is written as SQL NULL when absent.
        if (value.text == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.text);
        }
        stmt.bindLong(4, value.type);
        stmt.bindLong(5, value.status);
      }
    };
    this.__deletionAdapterOfCustomHolidayData = new EntityDeletionOrUpdateAdapter<CustomHolidayData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `custom_holiday` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomHolidayData value) {
        // A delete matches on id alone, so the dateTime, text, type and status of the passed
        // object play no part.
        stmt.bindLong(1, value.id);
      }
    };
  }

  /**
   * Column indexes are found by name once, and id, dateTime, type and status are read without null
   * checks. The cursor is always closed, while the statement is released only for one-shot
   * callers.
   */
  private List<CustomHolidayData> __query(RoomSQLiteQuery _statement, boolean _release) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final List<CustomHolidayData> _result = new ArrayList<CustomHolidayData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CustomHolidayData _item = new CustomHolidayData();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.dateTime = _cursor.getLong(_cursorIndexOfDateTime);
        _item.text = _cursor.isNull(_cursorIndexOfText) ? null : _cursor.getString(_cursorIndexOfText);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      if (_release) {
        _statement.release();
      }
    }
  }

  @Override
  public List<CustomHolidayData> findByType(int type) {
    final String _sql = "SELECT * FROM custom_holiday WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Returns an empty list, never null, when no row has this type.
    _statement.bindLong(1, type);
    return __query(_statement, true);
  }

  @Override
  public LiveData<List<CustomHolidayData>> observeAll() {
    final String _sql = "SELECT * FROM custom_holiday ORDER BY date_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Rows arrive in ascending date_time order, and the LiveData re-queries after each change to
    // custom_holiday while it is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"custom_holiday"}, false, new Callable<List<CustomHolidayData>>() {
      @Override
      public List<CustomHolidayData> call() throws Exception {
        return __query(_statement, false);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public long insert(CustomHolidayData holiday) {
    // Checked before the blocking transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCustomHolidayData.insertAndReturnId(holiday);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(CustomHolidayData holiday) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // The count is 1 when a row with this id was removed and 0 when none existed; either way the
      // transaction commits.
      _total += __deletionAdapterOfCustomHolidayData.handle(holiday);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }
}
