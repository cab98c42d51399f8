package app.core.data.cache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lansaza.timekeeper.utils.LocalCacheData;

@Dao
public interface CacheDao {
    @Query("SELECT * FROM chime_caches WHERE `key` = :key")
    LocalCacheData get(String key);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void put(LocalCacheData data);
}
