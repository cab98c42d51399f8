package app.core.data.cache;

import androidx.room.Dao;

/** The DAO of chime_caches (LocalCacheData); nothing in the app queries that table. */
@Dao
public interface CacheDao {
}
