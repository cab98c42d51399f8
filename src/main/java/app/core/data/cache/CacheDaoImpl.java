/*
 * Implements CacheDao with no methods and never stores the given database.
 */
package app.core.data.cache;

import androidx.room.RoomDatabase;

public final class CacheDaoImpl implements CacheDao {
  public CacheDaoImpl(RoomDatabase __db) {
  }
}
