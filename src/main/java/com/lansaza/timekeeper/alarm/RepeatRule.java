package com.lansaza.timekeeper.alarm;

import android.content.Context;

import com.lansaza.timekeeper.R;

import java.util.Calendar;

/**
 * The days an alarm repeats on, stored in AlarmConfig.repeat as weekday indexes joined by commas
 * (0 Monday .. 6 Sunday, as the chime's week list); empty text rings once.
 */
public class RepeatRule {
    public final boolean[] days = new boolean[7];

    public RepeatRule(String repeat) {
        if (repeat == null) {
            return;
        }
        for (String part : repeat.split(",")) {
            part = part.trim();
            if (part.matches("[0-6]")) {
                days[Integer.parseInt(part)] = true;
            }
        }
    }

    public boolean isOnce() {
        for (boolean day : days) {
            if (day) {
                return false;
            }
        }
        return true;
    }

    public CharSequence describe(Context context) {
        String[] names = context.getResources().getStringArray(R.array.alarm_rule_days);
        String text = toString();
        if (text.isEmpty()) {
            return context.getString(R.string.alarm_rule_once);
        } else if (text.equals("0,1,2,3,4,5,6")) {
            return context.getString(R.string.alarm_rule_everyday);
        } else if (text.equals("0,1,2,3,4")) {
            return context.getString(R.string.alarm_rule_workdays);
        } else if (text.equals("5,6")) {
            return context.getString(R.string.alarm_rule_weekend);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (days[i]) {
                builder.append(builder.length() > 0 ? ", " : "").append(names[i]);
            }
        }
        return builder.toString();
    }

    /**
     * The first moment after {@code after} at the hour and minute of {@code time}, on a repeat
     * day (any day when the rule rings once).
     */
    public long nextTime(long time, long after) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        c.setTimeInMillis(after);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 8; i++, c.add(Calendar.DATE, 1)) {
            // Calendar counts Sunday as 1: shift so that Monday is 0
            int day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            if (c.getTimeInMillis() > after && (isOnce() || days[day])) {
                return c.getTimeInMillis();
            }
        }
        return -1;
    }

    /** The stored text: the repeat days' indexes joined by commas. */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (days[i]) {
                builder.append(builder.length() > 0 ? "," : "").append(i);
            }
        }
        return builder.toString();
    }
}
