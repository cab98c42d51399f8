/*
 * Declares the Room access contract for the alarm_config table: blocking reads of every row or of
 * one row by id, LiveData forms of those two reads that re-emit when the table changes, and
 * single-row insert, update and delete.
 */
package app.core.data.alarm;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.lansaza.timekeeper.alarm.AlarmConfig;

import java.util.List;

@Dao
public interface AlarmDao {
    @Query("SELECT * FROM alarm_config")
    List<AlarmConfig> getAll();

    @Query("SELECT * FROM alarm_config")
    LiveData<List<AlarmConfig>> observeAll();

    @Query("SELECT * FROM alarm_config WHERE id = :id")
    AlarmConfig getAlarm(int id);

    @Query("SELECT * FROM alarm_config WHERE id = :id")
    LiveData<AlarmConfig> observeAlarm(int id);

    @Insert
    long insert(AlarmConfig alarm);

    @Update
    int update(AlarmConfig alarm);

    @Delete
    int delete(AlarmConfig alarm);
}
