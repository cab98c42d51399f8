/*
 * Declares newest-first paged reads of event_items ordered by time, and a single-row insert that
 * returns its row id.
 */
package app.core.data.event;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.lansaza.timekeeper.incoming.EventItem;

@Dao
public interface EventDao {
    @Query("SELECT * FROM event_items ORDER BY time DESC")
    DataSource.Factory<Integer, EventItem> pageAll();

    @Insert
    long insert(EventItem item);
}
