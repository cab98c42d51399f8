/*
 * Room maps each public field to a column, renaming those marked with ColumnInfo; the unique
 * ext_id index allows one row per server pack.
 */
package com.lansaza.timekeeper.chime;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** A voice pack downloaded and unpacked on this device (table chime_downloaded_voices). */
@Entity(tableName = "chime_downloaded_voices", indices = @Index(value = "ext_id", unique = true))
public class VoiceDownloaded {
    @PrimaryKey(autoGenerate = true)
    public int id;
    /** The id of the pack on the server. */
    @ColumnInfo(name = "ext_id")
    public int extId;
    public String title;
    public String description;
    @ColumnInfo(name = "match_policy")
    public String matchPolicy;
    @ColumnInfo(name = "try_match_policy")
    public String tryMatchPolicy;
    /**
     * -1 is both the column default and the field default, so a new row starts with it whether it
     * is built in code or filled by the database.
     */
    @ColumnInfo(name = "fallback_id", defaultValue = "-1")
    public int fallbackId = -1;
    public String directory;
    @ColumnInfo(name = "voice_directory")
    public String voiceDirectory;
    @ColumnInfo(name = "audio_files")
    public String audioFiles;
    public boolean broken;
    /**
     * A boxed Long, so the column may hold null.
     */
    @ColumnInfo(name = "create_time")
    public Long createTime;

    public VoiceDownloaded() {
    }
}
