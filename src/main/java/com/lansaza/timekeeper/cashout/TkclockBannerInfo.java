/*
 * Data holder for one banner entry. Lombok @Data generates its accessors, equals, hashCode and
 * toString, and @Keep stops code shrinking from stripping or renaming the class.
 */
package com.lansaza.timekeeper.cashout;

import androidx.annotation.Keep;

import lombok.Data;

@Keep
@Data
public class TkclockBannerInfo {

    private long id;
    private String name;
    private String title;
    private String subTitle;
    private String image;
    private String jump;
    private String tags;
    private long startTime;
    private long endTime;
    private String positions;
    private String showEvent;
    private String clickEvent;

    public boolean canEqual(Object o) {
        return o instanceof TkclockBannerInfo;
    }
}
