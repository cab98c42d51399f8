package com.lansaza.timekeeper.utils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A cached value under a key, kept until expireTime (table chime_caches). */
@Entity(tableName = "chime_caches")
public class LocalCacheData {
    @PrimaryKey
    @NonNull
    public String key;
    public String value;
    @ColumnInfo(name = "expire_time")
    public long expireTime;

    public LocalCacheData() {
    }
}
