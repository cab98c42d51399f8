package com.lansaza.timekeeper.alarm;

import android.content.Context;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import org.apache.commons.lang3.StringUtils;

import java.util.concurrent.TimeUnit;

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
    /** Ringing minutes; the edit screen never sets it, so a new alarm rings for the smallest time. */
    public int duration = 1;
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

    /** Set by the edit screen for a new alarm; not stored. */
    @Ignore
    public String label, note, extraText;
    @Ignore
    public int snoozeMode;
    @Ignore
    public boolean silent;

    public AlarmConfig() {
    }

    /** The next time after now at this alarm's hour and minute on a day its repeat rule allows. */
    public long calculateTriggerTime(Context context) {
        return new RepeatRule(repeat).nextTime(triggerTime, System.currentTimeMillis());
    }

    /** Snooze count 0-99, snooze minutes 1-240, a ringtone and a time to ring. */
    public boolean isValid(Context context) {
        return lazyCount >= 0 && lazyCount <= 99 && lazyTime >= 1 && lazyTime <= 240
                && StringUtils.isNotEmpty(ringtone) && calculateTriggerTime(context) > 0;
    }

    /**
     * The latest time a snooze may still ring: the next regular time of a repeating alarm, a day
     * after the trigger time for a one-shot alarm.
     */
    public long getDeadline(Context context) {
        RepeatRule rule = new RepeatRule(repeat);
        return rule.isOnce() ? triggerTime + TimeUnit.DAYS.toMillis(1)
                : rule.nextTime(triggerTime, Math.max(triggerTime, System.currentTimeMillis()));
    }
}
