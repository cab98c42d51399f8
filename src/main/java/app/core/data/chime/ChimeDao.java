/*
 * Declares access to the chime_chimes table: blocking reads of all rows or one row by id, a
 * LiveData of all rows that updates on change, plus insert and update.
 */
package app.core.data.chime;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.lansaza.timekeeper.chime.ChimeData;

import java.util.List;

@Dao
public interface ChimeDao {
    @Query("SELECT * FROM chime_chimes")
    List<ChimeData> getAll();

    @Query("SELECT * FROM chime_chimes")
    LiveData<List<ChimeData>> observeAll();

    @Query("SELECT * FROM chime_chimes WHERE id = :id")
    ChimeData findById(int id);

    @Insert
    long insert(ChimeData chime);

    @Update
    int update(ChimeData chime);
}
