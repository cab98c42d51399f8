/*
 * Holds announcement banner settings that Gson fills from JSON by the exact keys in each
 * @SerializedName. There are four groups (incoming, chime, alarm, appcenter), each with
 * top-of-list words, text color, background color and a jump value, all kept as plain strings.
 * Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package com.lansaza.timekeeper.common;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Keep
@Data
public class AnnounceInfo {
        /**
         * Gson matches each value by key, so field order inside a group makes no difference.
         */
        @SerializedName("incomingListTopWords")
        private String incomingListTopWords;
        @SerializedName("incomingListTopColor")
        private String incomingListTopColor;
        @SerializedName("incomingListTopBackgroundColor")
        private String incomingListTopBackgroundColor;
        @SerializedName("incomingListTopJump")
        private String incomingListTopJump;

        @SerializedName("chimeListTopWords")
        private String chimeListTopWords;
        @SerializedName("chimeListTopColor")
        private String chimeListTopColor;
        @SerializedName("chimeListTopBackgroundColor")
        private String chimeListTopBackgroundColor;
        @SerializedName("chimeListTopJump")
        private String chimeListTopJump;

        @SerializedName("alarmListTopWords")
        private String alarmListTopWords;
        @SerializedName("alarmListTopColor")
        private String alarmListTopColor;
        @SerializedName("alarmListTopJump")
        private String alarmListTopJump;
        @SerializedName("alarmListTopBackgroundColor")
        private String alarmListTopBackgroundColor;

        @SerializedName("appcenterListTopWords")
        private String appcenterListTopWords;
        @SerializedName("appcenterListTopColor")
        private String appcenterListTopColor;
        @SerializedName("appcenterListTopBackgroundColor")
        private String appcenterListTopBackgroundColor;
        @SerializedName("appcenterListTopJump")
        private String appcenterListTopJump;

        /**
         * Lombok's generated equals calls canEqual on the other object, so any AnnounceInfo
         * subclass passes this check.
         */
        public boolean canEqual(Object o) {
                return o instanceof AnnounceInfo;
        }
}
