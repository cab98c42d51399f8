/*
 * Declares access to custom_holiday: a blocking lookup of rows by type, a LiveData of all rows
 * ordered by date_time that refreshes on change, and single-row insert and delete.
 */
package app.core.data.voice;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.lansaza.timekeeper.common.CustomHolidayData;

import java.util.List;

@Dao
public interface HolidayDao {
    @Query("SELECT * FROM custom_holiday WHERE type = :type")
    List<CustomHolidayData> findByType(int type);

    @Query("SELECT * FROM custom_holiday ORDER BY date_time")
    LiveData<List<CustomHolidayData>> observeAll();

    @Insert
    long insert(CustomHolidayData holiday);

    @Delete
    int delete(CustomHolidayData holiday);
}
