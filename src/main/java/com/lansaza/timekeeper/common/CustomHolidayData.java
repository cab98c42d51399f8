package com.lansaza.timekeeper.common;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A day the user marks as a work day (type 1) or a rest day (type 2) (table custom_holiday). */
@Entity(tableName = "custom_holiday")
public class CustomHolidayData {
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "date_time")
    public long dateTime;
    public String text;
    public int type;
    public int status;

    public CustomHolidayData() {
    }
}
