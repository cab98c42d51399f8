/*
 * Implements EventDao in two paths. For writes, EventItem objects are bound into an INSERT on
 * event_items inside a transaction. For reads, a factory of LimitOffsetDataSource objects runs the
 * newest-first query in slices and maps each slice's cursor rows into new EventItem objects. Each
 * data source watches event_items, so a write invalidates it and the factory is asked for a fresh
 * one.
 */
package app.core.data.event;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lansaza.timekeeper.incoming.EventItem;

import java.util.ArrayList;
import java.util.List;

public final class EventDaoImpl implements EventDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EventItem> __insertionAdapterOfEventItem;

  public EventDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventItem = new EntityInsertionAdapter<EventItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `event_items` (`id`,`type`,`title`,`time`,`complete`,`query_id`,`system_marks`,`user_marks`,`create_time`,`modify_time`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventItem value) {
        // id, type and complete are boxed and may be null, so they go through __bindLong; time,
        // createTime and modifyTime are primitives bound directly.
        __bindLong(stmt, 1, value.id);
        __bindLong(stmt, 2, value.type);
        __bindString(stmt, 3, value.title);
        stmt.bindLong(4, value.time);
        __bindLong(stmt, 5, value.complete);
        __bindString(stmt, 6, value.queryId);
        __bindString(stmt, 7, value.systemMarks);
        __bindString(stmt, 8, value.userMarks);
        stmt.bindLong(9, value.createTime);
        stmt.bindLong(10, value.modifyTime);
      }
    };
  }

  /**
   * A null Integer is bound as SQL NULL instead of being unboxed, which would throw
   * NullPointerException.
   */
  private static void __bindLong(SupportSQLiteStatement stmt, int index, Integer value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  private static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public DataSource.Factory<Integer, EventItem> pageAll() {
    final String _sql = "SELECT * FROM event_items ORDER BY time DESC";
    // Acquired once per pageAll call and shared by every data source the factory creates, so each
    // invalidation reuses the same statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, EventItem>() {
      @Override
      public LimitOffsetDataSource<EventItem> create() {
        // inTransaction is false, so the count and page queries are not wrapped in a transaction,
        // and event_items is the table watched for invalidation.
        return new LimitOffsetDataSource<EventItem>(__db, _statement, false, true, "event_items") {
          @Override
          protected List<EventItem> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            final int _cursorIndexOfComplete = CursorUtil.getColumnIndexOrThrow(cursor, "complete");
            final int _cursorIndexOfQueryId = CursorUtil.getColumnIndexOrThrow(cursor, "query_id");
            final int _cursorIndexOfSystemMarks = CursorUtil.getColumnIndexOrThrow(cursor, "system_marks");
            final int _cursorIndexOfUserMarks = CursorUtil.getColumnIndexOrThrow(cursor, "user_marks");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(cursor, "modify_time");
            final List<EventItem> _res = new ArrayList<EventItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final EventItem _item = new EventItem();
              // Boxed columns are tested with isNull so a stored NULL becomes null; time and the
              // create and modify times are read as plain longs.
              _item.id = cursor.isNull(_cursorIndexOfId) ? null : cursor.getInt(_cursorIndexOfId);
              _item.type = cursor.isNull(_cursorIndexOfType) ? null : cursor.getInt(_cursorIndexOfType);
              _item.title = cursor.isNull(_cursorIndexOfTitle) ? null : cursor.getString(_cursorIndexOfTitle);
              _item.time = cursor.getLong(_cursorIndexOfTime);
              _item.complete = cursor.isNull(_cursorIndexOfComplete) ? null : cursor.getInt(_cursorIndexOfComplete);
              _item.queryId = cursor.isNull(_cursorIndexOfQueryId) ? null : cursor.getString(_cursorIndexOfQueryId);
              _item.systemMarks = cursor.isNull(_cursorIndexOfSystemMarks) ? null : cursor.getString(_cursorIndexOfSystemMarks);
              _item.userMarks = cursor.isNull(_cursorIndexOfUserMarks) ? null : cursor.getString(_cursorIndexOfUserMarks);
              _item.createTime = cursor.getLong(_cursorIndexOfCreateTime);
              _item.modifyTime = cursor.getLong(_cursorIndexOfModifyTime);
              _res.add(_item);
            }
            return _res;
          }
        };
      }
    };
  }

  @Override
  public long insert(EventItem item) {
    // Fails at once inside a suspending transaction, before opening a blocking one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Gives the SQLite row id of the new row. Under OR ABORT a constraint conflict throws
      // instead, and the transaction rolls back because it was never marked successful.
      long _result = __insertionAdapterOfEventItem.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
