/*
 * Declares access to chime_downloaded_voices: a full read, lookups by id or by ext_id, delete by
 * id, and an insert that replaces conflicting rows.
 */
package app.core.data.voice;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lansaza.timekeeper.chime.VoiceDownloaded;

import java.util.List;

@Dao
public interface VoiceDao {
    @Query("SELECT * FROM chime_downloaded_voices")
    List<VoiceDownloaded> getAll();

    @Query("SELECT * FROM chime_downloaded_voices WHERE id = :id")
    VoiceDownloaded findById(int id);

    @Query("SELECT * FROM chime_downloaded_voices WHERE ext_id = :extId")
    VoiceDownloaded findByExtId(int extId);

    @Query("DELETE FROM chime_downloaded_voices WHERE id = :id")
    void deleteById(int id);

    /**
     * On a uniqueness conflict, the existing row is replaced rather than an error being raised.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(VoiceDownloaded voice);
}
