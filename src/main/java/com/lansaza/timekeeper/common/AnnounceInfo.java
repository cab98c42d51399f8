package com.lansaza.timekeeper.common;

import androidx.annotation.Keep;

import e.b.a.a.a;
import e.e.b.z.b;
import lombok.Data;

@Keep
@Data
public class AnnounceInfo {
        /**
         * The annotation fixes the serialized key, so renaming a field does not change the payload
         * format; the key must stay identical to the one sent.
         */
        @b("incomingListTopWords")
        private String incomingListTopWords;
        @b("incomingListTopColor")
        private String incomingListTopColor;
        @b("incomingListTopBackgroundColor")
        private String incomingListTopBackgroundColor;
        @b("incomingListTopJump")
        private String incomingListTopJump;

        @b("chimeListTopWords")
        private String chimeListTopWords;
        @b("chimeListTopColor")
        private String chimeListTopColor;
        @b("chimeListTopBackgroundColor")
        private String chimeListTopBackgroundColor;
        @b("chimeListTopJump")
        private String chimeListTopJump;

        @b("alarmListTopWords")
        private String alarmListTopWords;
        @b("alarmListTopColor")
        private String alarmListTopColor;
        @b("alarmListTopJump")
        private String alarmListTopJump;
        @b("alarmListTopBackgroundColor")
        private String alarmListTopBackgroundColor;

        @b("appcenterListTopWords")
        private String appcenterListTopWords;
        @b("appcenterListTopColor")
        private String appcenterListTopColor;
        @b("appcenterListTopBackgroundColor")
        private String appcenterListTopBackgroundColor;
        @b("appcenterListTopJump")
        private String appcenterListTopJump;

        public boolean canEqual(Object o) {
                return o instanceof AnnounceInfo;
        }
}
