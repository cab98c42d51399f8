package com.lansaza.timekeeper.chime;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** One chime (table chime_chimes). */
@Entity(tableName = "chime_chimes", indices = @Index(value = "id", unique = true))
public class ChimeData {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public boolean enable;
    public String title;
    public String notes;
    /** -1 plays at the system volume, otherwise 0-100. */
    public int volume;
    /** -1 is the default voice. */
    @ColumnInfo(name = "voice_id")
    public int voiceId = -1;
    /** 1 by daily times and weekdays, 2 by exact dates, 3 by cron expression. */
    @ColumnInfo(name = "mode")
    public int repeatMode;
    /** "HH:mm,HH:mm,..." (mode 1). */
    @ColumnInfo(name = "times_list")
    public String timeList;
    /** "0,..,6", 0 is Monday (mode 1). */
    @ColumnInfo(name = "days_of_week")
    public String weekList;
    @ColumnInfo(name = "datetimes_list")
    public String dateTimes;
    @ColumnInfo(name = "daterepeats_list")
    public String dateRepeats;
    public String cron;
    @ColumnInfo(name = "support_holidays")
    public boolean holiday;
    @ColumnInfo(name = "support_custom_days")
    public boolean customday;
    @ColumnInfo(name = "start_time")
    public long startTime;
    @ColumnInfo(name = "end_time")
    public long endTime;

    public ChimeData() {
    }
}
