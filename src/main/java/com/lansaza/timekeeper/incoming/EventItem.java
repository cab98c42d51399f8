/*
 * Room maps each public field of this entity to a column of its own name, except where @ColumnInfo
 * gives another name.
 */
package com.lansaza.timekeeper.incoming;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One played alarm or chime in the history (table event_items). */
@Entity(tableName = "event_items")
public class EventItem {
    @PrimaryKey(autoGenerate = true)
    public Integer id;
    /** 1 alarm, 2 chime. */
    public Integer type;
    public String title;
    public long time;
    public Integer complete;
    @ColumnInfo(name = "query_id")
    public String queryId;
    @ColumnInfo(name = "system_marks")
    public String systemMarks;
    @ColumnInfo(name = "user_marks")
    public String userMarks;
    @ColumnInfo(name = "create_time")
    public long createTime;
    @ColumnInfo(name = "modify_time")
    public long modifyTime;

    /**
     * Room uses this no-argument constructor to build the rows it reads.
     */
    public EventItem() {
    }
}
