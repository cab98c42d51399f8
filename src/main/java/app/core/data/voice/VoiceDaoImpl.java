/*
 * Reads and writes rows of the chime_downloaded_voices table as VoiceDownloaded objects through a
 * Room database. Every read builds a pooled query and hands it to __query, which maps columns by
 * name, fills one object per row, then closes the cursor and releases the query; findById and
 * findByExtId keep only the first row. Each write runs on the calling thread in its own
 * transaction, using the insertion adapter or the delete statement that the constructor builds
 * once.
 */
package app.core.data.voice;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lansaza.timekeeper.chime.VoiceDownloaded;

import java.util.ArrayList;
import java.util.List;

public final class VoiceDaoImpl implements VoiceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VoiceDownloaded> __insertionAdapterOfVoiceDownloaded;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public VoiceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVoiceDownloaded = new EntityInsertionAdapter<VoiceDownloaded>(__db) {
      @Override
      public String createQuery() {
        // The placeholders follow the column list in order, and bind fills them by that position.
        // nullif(?, 0) stores NULL instead of an id of 0, leaving the key of an unsaved object to
        // the database; OR REPLACE makes a row that clashes with an existing key replace it
        // instead of failing.
        return "INSERT OR REPLACE INTO `chime_downloaded_voices` (`id`,`ext_id`,`title`,`description`,`match_policy`,`try_match_policy`,`fallback_id`,`directory`,`voice_directory`,`audio_files`,`broken`,`create_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoiceDownloaded value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.extId);
        __bindString(stmt, 3, value.title);
        __bindString(stmt, 4, value.description);
        __bindString(stmt, 5, value.matchPolicy);
        __bindString(stmt, 6, value.tryMatchPolicy);
        stmt.bindLong(7, value.fallbackId);
        __bindString(stmt, 8, value.directory);
        __bindString(stmt, 9, value.voiceDirectory);
        __bindString(stmt, 10, value.audioFiles);
        // broken is stored as 1 or 0, and __query reads any nonzero value back as true.
        stmt.bindLong(11, value.broken ? 1 : 0);
        // createTime is a boxed Long, so null becomes SQL NULL rather than 0, and __query turns
        // NULL back into null.
        if (value.createTime == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.createTime);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One compiled statement is shared across calls; each deleteById call acquires it, binds
        // the id and gives it back.
        return "DELETE FROM chime_downloaded_voices WHERE id = ?";
      }
    };
  }

  /**
   * Null strings are bound with bindNull so they are stored as SQL NULL, which __query maps back
   * to null for the same text columns.
   */
  private static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Takes over the acquired query: whatever happens, the cursor is closed and the query released,
   * so callers must not touch the statement afterwards. Returns an empty list, never null, when no
   * row matches.
   */
  private List<VoiceDownloaded> __query(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions are looked up by name, so the mapping does not depend on the column order of
      // SELECT *; a missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfExtId = CursorUtil.getColumnIndexOrThrow(_cursor, "ext_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfMatchPolicy = CursorUtil.getColumnIndexOrThrow(_cursor, "match_policy");
      final int _cursorIndexOfTryMatchPolicy = CursorUtil.getColumnIndexOrThrow(_cursor, "try_match_policy");
      final int _cursorIndexOfFallbackId = CursorUtil.getColumnIndexOrThrow(_cursor, "fallback_id");
      final int _cursorIndexOfDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "directory");
      final int _cursorIndexOfVoiceDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_directory");
      final int _cursorIndexOfAudioFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_files");
      final int _cursorIndexOfBroken = CursorUtil.getColumnIndexOrThrow(_cursor, "broken");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final List<VoiceDownloaded> _result = new ArrayList<VoiceDownloaded>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VoiceDownloaded _item = new VoiceDownloaded();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.extId = _cursor.getInt(_cursorIndexOfExtId);
        _item.title = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
        _item.description = _cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription);
        _item.matchPolicy = _cursor.isNull(_cursorIndexOfMatchPolicy) ? null : _cursor.getString(_cursorIndexOfMatchPolicy);
        _item.tryMatchPolicy = _cursor.isNull(_cursorIndexOfTryMatchPolicy) ? null : _cursor.getString(_cursorIndexOfTryMatchPolicy);
        _item.fallbackId = _cursor.getInt(_cursorIndexOfFallbackId);
        _item.directory = _cursor.isNull(_cursorIndexOfDirectory) ? null : _cursor.getString(_cursorIndexOfDirectory);
        _item.voiceDirectory = _cursor.isNull(_cursorIndexOfVoiceDirectory) ? null : _cursor.getString(_cursorIndexOfVoiceDirectory);
        _item.audioFiles = _cursor.isNull(_cursorIndexOfAudioFiles) ? null : _cursor.getString(_cursorIndexOfAudioFiles);
        _item.broken = _cursor.getInt(_cursorIndexOfBroken) != 0;
        // isNull keeps a stored NULL as null instead of 0, mirroring how bind writes it.
        _item.createTime = _cursor.isNull(_cursorIndexOfCreateTime) ? null : _cursor.getLong(_cursorIndexOfCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VoiceDownloaded> getAll() {
    final String _sql = "SELECT * FROM chime_downloaded_voices";
    return __query(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public VoiceDownloaded findById(int id) {
    final String _sql = "SELECT * FROM chime_downloaded_voices WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final List<VoiceDownloaded> _result = __query(_statement);
    // Null when no row has this id; if several came back, only the first is kept.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public VoiceDownloaded findByExtId(int extId) {
    final String _sql = "SELECT * FROM chime_downloaded_voices WHERE ext_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, extId);
    final List<VoiceDownloaded> _result = __query(_statement);
    // The query has no ORDER BY, so if several rows share this ext_id, SQLite decides which one
    // comes first.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void deleteById(int id) {
    // The statement is bound before the transaction opens and given back in finally after it ends.
    // An id with no row deletes nothing and raises no error.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Marked successful only after the delete ran, so an exception makes endTransaction roll it
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public long insert(VoiceDownloaded voice) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted row; because of OR REPLACE, an object whose key already
      // exists replaces that row.
      long _result = __insertionAdapterOfVoiceDownloaded.insertAndReturnId(voice);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
