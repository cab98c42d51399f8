/*
 * A Parcelable record of one count-down: id, title, status, start and end times, a report-times
 * string and the lastTenSecondsPlay flag. Lombok's @Data generates the accessors that the parcel
 * creator calls, and @Keep keeps the class from being stripped or renamed by shrinking.
 */
package com.lansaza.timekeeper.countdown;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import lombok.Data;

@Keep
@Data
public class CountDownData implements Parcelable {
    public static final String TABLE_NAME = "count_downs";

    private int id;
    private String title;
    private int status;
    private long startTime;
    private long endTime;
    private String reportTimes;
    private boolean lastTenSecondsPlay;

    /**
     * A newly constructed record has status 0, which equals STATUS_INVALID, until setStatus is
     * called.
     */
    public static final int STATUS_VALID = 1;

    public static final int STATUS_INVALID = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that createFromParcel reads back in the same order, so
     * changing either side alone shifts every later field. The boolean travels as an int, 1 for
     * true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeInt(status);
        parcel.writeLong(startTime);
        parcel.writeLong(endTime);
        parcel.writeString(reportTimes);
        parcel.writeInt(lastTenSecondsPlay?1:0);
    }

    public static Creator<CountDownData> CREATOR= new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            CountDownData ret=new CountDownData();
            ret.setId(parcel.readInt());
            ret.setTitle(parcel.readString());
            ret.setStatus(parcel.readInt());
            ret.setStartTime(parcel.readLong());
            ret.setEndTime(parcel.readLong());
            ret.setReportTimes(parcel.readString());
            // Only an int of exactly 1 reads back as true; any other value gives false.
            ret.setLastTenSecondsPlay(parcel.readInt()==1?true:false);

            return ret;
        }

        @Override
        public Object[] newArray(int i) {
            return new CountDownData[i];
        }
    };
}
