package com.lansaza.timekeeper.alarm;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One alarm (table alarm_config). */
@Entity(tableName = "alarm_config")
public class AlarmConfig {
    @PrimaryKey(autoGenerate = true)
    public Integer id;
    public boolean enabled;
    public String title;
    public String text;
    public String image;
    public long triggerTime;
    public String repeat;
    public String ringtone;
    public String volume;
    public int duration;
    public String vibrate;
    @ColumnInfo(name = "lazyTimeInMinutes")
    public int lazyTime;
    public int lazyCount;
    @ColumnInfo(name = "ignoreManualDelay")
    public boolean ignoreManual;
    public boolean autoDelete;
    @ColumnInfo(name = "music_clock")
    public boolean musicClock;
    @ColumnInfo(name = "play_list")
    public String playList;
    @ColumnInfo(name = "data_analysis")
    public boolean analysis;

    public AlarmConfig() {
    }
}
