package app.timekeeper.core.holiday;

import static com.bravanor.core.util.DateUtils.startOfDay;

import org.quartz.CronExpression;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The chimes' times laid over the calendar. Each time of a chime comes with its window (start and
 * end, both included; an end of 0 means none, as the chime editor stores 0 until an end is
 * picked) and its repeat: mode 1 rings at "HH:mm" on the weekdays of the value ("0,..,6", 0 is
 * Monday), mode 2 at "yyyy-MM-dd HH:mm" repeated as the value says (none, daily, weekly, monthly,
 * yearly), mode 3 by the value's Quartz cron expression. Work and rest days (holidays, make-up
 * workdays, custom days) steer mode 1: a day turned from its weekday's kind rings the chimes set
 * for some work day (Monday to Friday) or, for a rest day, for Saturday or Sunday.
 */
public class ChimeTimeline {
    /** How many days ahead a time of mode 1 is looked for. */
    private static final int MAX_DAYS = 400;

    public static class TimeSlot {
        private final long time;
        /** The key the time was added with. */
        public final String key;

        TimeSlot(long time, String key) {
            this.time = time;
            this.key = key;
        }

        public long getTime() {
            return time;
        }
    }

    private static class Entry {
        String time;
        long start;
        long end;
        String key;
        int mode;
        String value;
    }

    private final List<Entry> entries = new ArrayList<>();
    /** Work (true) or rest (false) by the day's start; the first word on a day counts. */
    private final Map<Long, Boolean> days = new HashMap<>();

    public void addChime(String time, Date start, Date end, String key, int repeatMode, String repeatValue) {
        Entry entry = new Entry();
        entry.time = time;
        entry.start = start.getTime();
        entry.end = end.getTime();
        entry.key = key;
        entry.mode = repeatMode;
        entry.value = repeatValue;
        entries.add(entry);
    }

    /** Marks a work day (true) or a rest day (false), unless the day was marked before. */
    public void addDay(Date day, boolean work) {
        days.putIfAbsent(startOfDay(day).getTimeInMillis(), work);
    }

    /** A custom work day: the rest the holiday data gives that day is skipped. */
    public void addSkipDay(Date day) {
        addDay(day, true);
    }

    /** Marks the rest days from start to end, both included. */
    public void addRange(Date start, Date end) {
        for (Calendar day = startOfDay(start); !day.getTime().after(end); day.add(Calendar.DAY_OF_MONTH, 1)) {
            addDay(day.getTime(), false);
        }
    }

    /** The earliest time after now inside its window, or null when no time is left. */
    public TimeSlot nextTime(Date now) {
        TimeSlot next = null;
        for (Entry entry : entries) {
            long time = next(entry, Math.max(now.getTime(), entry.start - 1));
            if (time > 0 && (entry.end == 0 || time <= entry.end) && (next == null || time < next.time)) {
                next = new TimeSlot(time, entry.key);
            }
        }
        return next;
    }

    /** The entry's first time after the given one, or -1; a time that cannot be read never rings. */
    private long next(Entry entry, long after) {
        try {
            if (entry.mode == 3) {
                Date time = new CronExpression(entry.time).getNextValidTimeAfter(new Date(after));
                return time == null ? -1 : time.getTime();
            }
            if (entry.mode == 2) {
                Calendar base = Calendar.getInstance();
                base.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(entry.time));
                int repeat = Arrays.asList("daily", "weekly", "monthly", "yearly").indexOf(entry.value);
                int field = repeat < 0 ? Calendar.YEAR : new int[]{Calendar.DAY_OF_MONTH, Calendar.DAY_OF_MONTH,
                        Calendar.MONTH, Calendar.YEAR}[repeat];
                for (int i = 0; ; i++) {
                    Calendar time = (Calendar) base.clone();
                    time.add(field, i * (repeat == 1 ? 7 : 1));
                    if (time.getTimeInMillis() > after) {
                        return time.getTimeInMillis();
                    }
                    if (repeat < 0) {
                        return -1;
                    }
                }
            }
            String[] hourMinute = entry.time.split(":");
            Calendar day = startOfDay(new Date(after));
            for (int i = 0; i < MAX_DAYS; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
                Calendar time = (Calendar) day.clone();
                time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0].trim()));
                time.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1].trim()));
                if (time.getTimeInMillis() > after && rings(day, entry.value)) {
                    return time.getTimeInMillis();
                }
            }
        } catch (ParseException | RuntimeException ignored) {
        }
        return -1;
    }

    private boolean rings(Calendar day, String weekList) {
        List<String> weekdays = Arrays.asList(weekList == null ? new String[0] : weekList.split(","));
        int weekday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        Boolean work = days.get(day.getTimeInMillis());
        if (work == null || work == weekday < 5) {
            return weekdays.contains(String.valueOf(weekday));
        }
        for (String other : weekdays) {
            if (!other.isEmpty() && Integer.parseInt(other) < 5 == work) {
                return true;
            }
        }
        return false;
    }
}
