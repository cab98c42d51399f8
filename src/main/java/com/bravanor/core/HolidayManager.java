package com.bravanor.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.bravanor.alarm.HolidayChecker;
import com.bravanor.core.model.HolidayInfo;
import com.bravanor.core.model.WorkdayRange;
import com.bravanor.core.util.DateUtils;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The holiday data of the year, kept where the legacy HolidayChecker keeps it (prefs
 * "holiday_info", filled from the online config by HolidayChecker.syncOnlineHolidays), so the
 * legacy alarms and the current screens read one store.
 */
public class HolidayManager {
    public interface OnSyncListener {
        /** Called on the main thread; error is null when the sync stored the data. */
        void onSync(String error);
    }

    private static final HolidayManager instance = new HolidayManager();
    /** Longest run of rest days looked for on either side of a holiday. */
    private static final int MAX_RUN = 15;

    public static HolidayManager getInstance() {
        return instance;
    }

    /** True when a complete sync stored the data of this year. */
    public boolean hasData(Context context, int year) {
        SharedPreferences settings = context.getSharedPreferences("holiday_info", Context.MODE_PRIVATE);
        return settings.getBoolean("key_downloaded", false) && settings.getInt("keyYear", 0) == year;
    }

    /** Runs HolidayChecker.syncOnlineHolidays off the main thread and reports on the main thread. */
    public void refresh(Context context, final OnSyncListener listener) {
        final Context appContext = context.getApplicationContext();
        TaskExecutor.execute(() -> {
            String error;
            try {
                error = new HolidayChecker(appContext).syncOnlineHolidays() ? null : "holiday data incomplete";
            } catch (RuntimeException e) {
                error = e.toString();
            }
            final String result = error;
            TaskExecutor.mainHandler.post(() -> listener.onSync(result));
        });
    }

    /**
     * The holidays of the year in date order, each with its run of rest days and the make-up
     * workdays nearest to it; empty without data of that year. Holidays in one run share a row.
     */
    public List<HolidayInfo> getHolidays(Context context, int year) {
        List<HolidayInfo> result = new ArrayList<>();
        if (!hasData(context, year)) {
            return result;
        }
        HolidayChecker checker = new HolidayChecker(context);
        String[] names = context.getResources().getStringArray(R.array.holiday_names);
        Calendar[] dates = {fixed(year, Calendar.JANUARY, 1), checker.getHolidayDate("springFestival"),
                checker.getHolidayDate("tombSweeping"), fixed(year, Calendar.MAY, 1),
                checker.getHolidayDate("dragonBoat"), checker.getHolidayDate("middleAutumn"),
                fixed(year, Calendar.OCTOBER, 1)};
        for (int i = 0; i < dates.length; i++) {
            dates[i] = DateUtils.startOfDay(dates[i].getTime());
        }
        boolean[] done = new boolean[dates.length];
        for (int n = 0; n < dates.length; n++) {
            int first = -1;
            for (int i = 0; i < dates.length; i++) {
                if (!done[i] && (first < 0 || dates[i].before(dates[first]))) {
                    first = i;
                }
            }
            done[first] = true;
            HolidayInfo last = result.isEmpty() ? null : result.get(result.size() - 1);
            if (last != null && !dates[first].getTime().after(last.endDate)) {
                last.name += ", " + names[first];
                continue;
            }
            HolidayInfo info = new HolidayInfo();
            info.name = names[first];
            info.startDate = runEnd(checker, dates[first], -1);
            info.endDate = runEnd(checker, dates[first], 1);
            info.weekendWorkDays = new ArrayList<>();
            result.add(info);
        }
        addWorkdays(context, checker, result);
        return result;
    }

    private static Calendar fixed(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar;
    }


    /** The last rest day reached from the holiday stepping by step days. */
    private static Date runEnd(HolidayChecker checker, Calendar holiday, int step) {
        Calendar day = (Calendar) holiday.clone();
        for (int i = 0; i < MAX_RUN; i++) {
            day.add(Calendar.DAY_OF_MONTH, step);
            if (!checker.isHoliday(day) && !checker.isRestDay(day)) {
                break;
            }
        }
        day.add(Calendar.DAY_OF_MONTH, -step);
        return day.getTime();
    }

    /** Groups the make-up workdays into runs and gives each run to the nearest holiday. */
    @SuppressWarnings("unchecked")
    private static void addWorkdays(Context context, HolidayChecker checker, List<HolidayInfo> holidays) {
        SharedPreferences settings = context.getSharedPreferences("holiday_info", Context.MODE_PRIVATE);
        List<Calendar> days = checker.getWeekendWorkdays();
        days.replaceAll(day -> DateUtils.startOfDay(day.getTime()));
        days.sort(null);
        for (int i = 0; i < days.size(); ) {
            int j = i;
            boolean skipped = false;
            for (; j < days.size(); j++) {
                if (j > i && days.get(j).getTimeInMillis() - days.get(j - 1).getTimeInMillis() > 26 * 3600_000L) {
                    break;
                }
                skipped |= !settings.contains(DateFormat.format("yyyy_MM_dd", days.get(j)).toString());
            }
            long start = days.get(i).getTimeInMillis();
            long end = days.get(j - 1).getTimeInMillis();
            HolidayInfo nearest = null;
            long best = Long.MAX_VALUE;
            for (HolidayInfo holiday : holidays) {
                long distance = Math.max(0, Math.max(holiday.startDate.getTime() - end, start - holiday.endDate.getTime()));
                if (distance < best) {
                    best = distance;
                    nearest = holiday;
                }
            }
            nearest.weekendWorkDays.add(new WorkdayRange(days.get(i).getTime(), days.get(j - 1).getTime(), skipped));
            i = j;
        }
    }
}
