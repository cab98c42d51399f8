/*
 * Keeps one exact system alarm aimed at the next chime, and handles that alarm when it fires.
 * scheduleNextChime calls findNextChime, which loads every chime row, the holiday events and the
 * custom days into a ChimeTimeline and asks it for the first slot after a given time. The slot's
 * key yields the chime id. The alarm's trigger time is stored in preferences under
 * "chime_alarm_time", so the next scheduling call can rebuild the same PendingIntent and cancel it
 * before setting a new one. When the alarm arrives, onReceive waits out an early delivery, sends
 * begin and end broadcasts around a play request, schedules the following chime from the fired
 * time, and counts the app's standby bucket per day.
 */
package com.lansaza.timekeeper.chime;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bravanor.core.util.DateUtils;
import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.BroadcastHelper;
import com.lansaza.timekeeper.common.CustomHolidayData;
import com.lansaza.timekeeper.task.TaskExecutor;
import com.lansaza.timekeeper.util.PreferenceUtils;

import app.core.data.chime.ChimeDao;
import app.core.data.voice.HolidayDaoImpl;
import app.timekeeper.core.ChimeRepository;
import app.timekeeper.core.chime.ReleaseWakeLockTask;
import app.timekeeper.core.holiday.ChimeTimeline;
import app.timekeeper.core.holiday.DayInfo;
import app.timekeeper.core.holiday.HolidayEvent;
import app.timekeeper.core.stats.StandbyStatistics;
import common.app.core.voice.ChimeConfig;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WakeupReceiver extends BroadcastReceiver {


    /**
     * Plus 1000, this is the request code of every chime alarm PendingIntent, so set and cancel
     * calls address the same PendingIntent.
     */
    public static final int DEFAULT_ID = 0;

    /**
     * Held for about one second at the end of onReceive and handed to ReleaseWakeLockTask. It
     * belongs to this receiver instance.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * Shared ChimeConfig singleton. onReceive reloads it from the context on each broadcast before
     * reading enabled.
     */
    public final ChimeConfig settings;


    public WakeupReceiver() {
        super();

        settings = ChimeConfig.getInstance();

    }


    /**
     * Adds one timeline entry per time string of chime c, keyed "<id>_<index>", so findNextChime
     * can recover the chime id from the winning slot. For example, chime 7 with three times gets
     * the keys 7_0, 7_1 and 7_2. The chime's start and end times are passed with every entry.
     */
    public static void addChimeTimes(ChimeTimeline pl, ChimeData c) {
        String id = String.valueOf(c.id);

        Date st = new Date(c.startTime);
        Date et = new Date(c.endTime);

        // Mode 1: the "HH:mm" of timeList on the weekdays of weekList; mode 2: the dateTimes, each
        // with the repeat at its place in dateRepeats; mode 3: the cron expression.
        List<String> times = c.repeatMode == 3 ? Collections.singletonList(c.cron)
                : Arrays.asList(StringUtils.split(StringUtils.defaultString(c.repeatMode == 2 ? c.dateTimes : c.timeList), ','));
        // StringUtils.split drops empty tokens and returns an empty array for "", so a null or
        // empty list adds nothing. In mode 2, a time with no repeat at its index gets "none".
        String[] repeats = StringUtils.split(StringUtils.defaultString(c.dateRepeats), ',');
        for (int i = 0, s = times.size(); i < s; i++) {
            String time = times.get(i);
            // Modes 1 and 3 pass weekList as the repeat of every entry.
            pl.addChime(time, st, et, id + "_" + i, c.repeatMode, c.repeatMode != 2 ? c.weekList : i < repeats.length ? repeats[i] : "none");
        }
    }

    /**
     * Result of findNextChime: triggerTime in epoch milliseconds, chimeId parsed from the slot key
     * (-1 if that failed), and the chime row, which can be null.
     */
    public static class NextChime {
        public long triggerTime;
        public int chimeId;
        public ChimeData chime;

        public NextChime(long triggerTime, int chimeId, ChimeData chime) {
            this.triggerTime = triggerTime;
            this.chimeId = chimeId;
            this.chime = chime;
        }
    }

    /**
     * Builds a timeline from every chime row in the database plus the holiday data, then returns
     * the timeline's first slot from today. Returns null when chiming is disabled, there are no
     * rows, or the timeline has no next slot.
     */
    @SuppressLint("DefaultLocale")
    public static NextChime findNextChime(Context context, ChimeConfig cg, List<ChimeData> chimes, Date today) {
        if (!cg.enabled) return null;

        ChimeDao chimeDAO = AppDatabase.getChimeDao(context);
        chimes = chimeDAO.getAll();
        if (chimes.size() == 0) return null;

        ChimeTimeline pl = new ChimeTimeline();

        //将所有的“上班”安排到时间轴中
        List<DayInfo> dayInfos = ChimeRepository.getInstance().getDayInfos(context, DateUtils.today());

        ArrayList<Date> defaultWorkDays = new ArrayList();

        for (DayInfo dayInfo : dayInfos) {

            if (dayInfo == null) continue;

            for (HolidayEvent event : dayInfo.events) {
                // Only kinds 1 and 4 go in, as days that are added with true further down.
                if (event.kind != 1 && event.kind != 4) continue;

                //工作日
                defaultWorkDays.add(event.getStart());
            }
        }

        //将所有的“调休安排”到时间轴中
        dayInfos = ChimeRepository.getInstance().getDayInfos(context, DateUtils.today());

        // Keyed by start date, so two events with the same start keep only the end of the one read
        // last.
        HashMap<Date, Date> moveWorkDays = new HashMap<>();

        for (DayInfo dayInfo : dayInfos) {

            if (dayInfo == null) continue;

            for (HolidayEvent event : dayInfo.events) {
                if (event.kind != 2 && event.kind != 3) continue;

                moveWorkDays.put(event.getStart(), event.getEnd());
            }
        }


        // 自定义日期（type=2），只取尚未过去的
        HolidayDaoImpl holidayDao = (HolidayDaoImpl) AppDatabase.getInstance(context).holidayDao();
        // The query runs directly on the DAO's __db database. Each row is copied column by column
        // into a CustomHolidayData. The finally block closes the cursor and releases the query
        // even when a column is missing.
        RoomSQLiteQuery customDayQuery = RoomSQLiteQuery.acquire("SELECT * FROM custom_holiday WHERE type=2", 0);
        holidayDao.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(holidayDao.__db, customDayQuery, false, null);
        ArrayList<CustomHolidayData> customDays;
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int dateTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "date_time");
            int textColumn = CursorUtil.getColumnIndexOrThrow(cursor, "text");
            int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int statusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            customDays = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                CustomHolidayData holiday = new CustomHolidayData();
                holiday.id = cursor.getInt(idColumn);
                holiday.dateTime = cursor.getLong(dateTimeColumn);
                holiday.text = cursor.getString(textColumn);
                holiday.type = cursor.getInt(typeColumn);
                holiday.status = cursor.getInt(statusColumn);
                customDays.add(holiday);
            }
        } finally {
            cursor.close();
            customDayQuery.release();
        }
        ArrayList<Date> todayWorkdays = new ArrayList<>();
        long now = DateUtils.today().getTime();
        for (CustomHolidayData holiday : customDays) {
            // Only custom days of today or later are used (a day is stored at its 00:00); earlier
            // entries are ignored but stay in the table.
            if (holiday != null && now <= holiday.dateTime) {
                todayWorkdays.add(new Date(holiday.dateTime));
            }
        }

        // 自定义跳过日期（type=1），只取尚未过去的
        ArrayList<Date> newWorkdays = new ArrayList<>();
        HolidayDaoImpl skipDayDao = (HolidayDaoImpl) AppDatabase.getInstance(context).holidayDao();
        // Same read as above, for type=1 rows. These become skip days rather than days.
        RoomSQLiteQuery skipDayQuery = RoomSQLiteQuery.acquire("SELECT * FROM custom_holiday WHERE type=1", 0);
        skipDayDao.__db.assertNotSuspendingTransaction();
        Cursor skipCursor = DBUtil.query(skipDayDao.__db, skipDayQuery, false, null);
        ArrayList<CustomHolidayData> skipDays;
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(skipCursor, "id");
            int dateTimeColumn = CursorUtil.getColumnIndexOrThrow(skipCursor, "date_time");
            int textColumn = CursorUtil.getColumnIndexOrThrow(skipCursor, "text");
            int typeColumn = CursorUtil.getColumnIndexOrThrow(skipCursor, "type");
            int statusColumn = CursorUtil.getColumnIndexOrThrow(skipCursor, "status");
            skipDays = new ArrayList<>(skipCursor.getCount());
            while (skipCursor.moveToNext()) {
                CustomHolidayData holiday = new CustomHolidayData();
                holiday.id = skipCursor.getInt(idColumn);
                holiday.dateTime = skipCursor.getLong(dateTimeColumn);
                holiday.text = skipCursor.getString(textColumn);
                holiday.type = skipCursor.getInt(typeColumn);
                holiday.status = skipCursor.getInt(statusColumn);
                skipDays.add(holiday);
            }
        } finally {
            skipCursor.close();
            skipDayQuery.release();
        }
        long skipNow = DateUtils.today().getTime();
        for (CustomHolidayData holiday : skipDays) {
            // Same today-or-later filter as for the type=2 rows.
            if (holiday != null && skipNow <= holiday.dateTime) {
                newWorkdays.add(new Date(holiday.dateTime));
            }
        }

        //对该次安排到时间轴
        for (Date tw : todayWorkdays) {
            // Type 2 custom days are added with false; holiday-event workdays are added below with
            // true.
            pl.addDay(tw, false);
        }

        for (Date nw : newWorkdays) {
            pl.addSkipDay(nw);
        }

        for (Date wd : defaultWorkDays) {
            pl.addDay(wd, true);
        }

        for (Map.Entry<Date, Date> e : moveWorkDays.entrySet()) {
            // Each kind 2 or 3 event becomes a range from its start to its end.
            pl.addRange(e.getKey(), e.getValue());
        }

        // Disabled chimes are left out.
        for (ChimeData chime : chimes) {
            if (chime.enable) addChimeTimes(pl, chime);
        }

        // nextTime is measured from the today parameter, or from the current clock without one.
        ChimeTimeline.TimeSlot nextSlot = pl.nextTime(today != null ? today : new Date());

        // No slot means no alarm, because scheduleNextChime sets nothing for a null result.
        if (nextSlot == null) return null;

        long triggerTime = nextSlot.getTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(triggerTime));

        String _time = String.format("%s:" + triggerTime + " %s %s", "整点报时下次触发时间"
                , DateFormat.format("yyyy-MM-dd kk:mm:ss", triggerTime)
                , DateFormatSymbols.getInstance().getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)]);


        int chimeId = -1;
        ChimeData nextChime = null;
        try {
            // The key is "<chimeId>_<index>" from addChimeTimes, so "7_2" gives 7. A key that does
            // not parse leaves chimeId at -1 and nextChime null. If only findById fails, the id is
            // kept and the chime stays null.
            chimeId = Integer.parseInt(nextSlot.key.split("_")[0]);
            nextChime = chimeDAO.findById(chimeId);
        } catch (Exception ignored) {
        }

        return new NextChime(triggerTime, chimeId, nextChime);
    }


    /**
     * Schedules from the current time, because the overload takes the later of after and now.
     */
    public static void scheduleNextChime(Context context) {
        scheduleNextChime(context, 0);
    }

    /**
     * Sets the system alarm of the first chime after the given time (or after now, when that is
     * later) in place of the one set before.
     */
    public static synchronized void scheduleNextChime(Context context, long after) {

        // Class-wide synchronization keeps concurrent calls, such as the one onReceive posts to
        // TaskExecutor, from interleaving the cancel, set and store steps below.
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) return;
        ChimeConfig cg = ChimeConfig.getInstance();
        cg.load(context);

        // Using max(after, now) makes a past after value, including 0, fall back to now. onReceive
        // passes the time that just fired.
        NextChime nextChime = findNextChime(context, cg, null, new Date(Math.max(after, System.currentTimeMillis())));

        // The alarm set before is cancelled first; its time is kept under "chime_alarm_time".
        long lastTime = NumberUtils.toLong(PreferenceUtils.getString(context, "chime_alarm_time"));
        // NumberUtils.toLong gives 0 for a missing or unparsable value, so nothing is cancelled
        // then.
        if (lastTime > 0) {
            Intent last = new Intent(context, WakeupReceiver.class);
            // Rebuilding the intent with the stored time reproduces its action and identifier.
            // PendingIntent matching ignores extras, so this bare intent finds the alarm that was
            // set.
            setChimeIntentAction(context, "CHIME_", lastTime, last);
            manager.cancel(PendingIntent.getBroadcast(context, DEFAULT_ID + 1000, last, PendingIntent.FLAG_UPDATE_CURRENT));
            // Resetting to "0" keeps a later call from cancelling the same alarm again when no new
            // one gets set.
            PreferenceUtils.putString(context, "chime_alarm_time", "0");
        }

        // A null result or a non-positive trigger time sets nothing.
        if (nextChime == null ||
                nextChime.triggerTime <= 0) return;

        Intent intent = new Intent(context, WakeupReceiver.class);
        setChimeIntentAction(context, "CHIME_", nextChime.triggerTime, intent);
        // onReceive reads these extras, and the key spellings must stay identical there. Voice,
        // volume and title are left out when the chime row could not be loaded; onReceive then
        // falls back to -1 and null.
        intent.putExtra("chimeId", nextChime.chimeId);
        intent.putExtra("chimeTime", nextChime.triggerTime);
        if (nextChime.chime != null) {
            intent.putExtra("chimeVoiceId", nextChime.chime.voiceId);
            intent.putExtra("chimeVoiceVolume", nextChime.chime.volume);
            intent.putExtra("chimeTtitle", nextChime.chime.title);
        }

        // The request code, action and identifier must match the ones used when the alarm was set,
        // or the next call's cancel() finds no PendingIntent to remove.
        PendingIntent operation = PendingIntent.getBroadcast(context, DEFAULT_ID + 1000, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Exact, also while the device is idle, unless noExactWhenIdle lets an idle device wait.
        if (cg.noExactWhenIdle || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            manager.setExact(AlarmManager.RTC_WAKEUP, nextChime.triggerTime, operation);
        } else {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextChime.triggerTime, operation);
        }
        // Stored only after the alarm is set, so the next call cancels exactly this alarm.
        PreferenceUtils.putString(context, "chime_alarm_time", String.valueOf(nextChime.triggerTime));
    }

    /**
     * Encodes the trigger time, in whole seconds, into the action and, on Android Q and later,
     * into the identifier, so each trigger time gives a distinct PendingIntent. For 90,500 ms the
     * action is the package name followed directly by "CHIME_90".
     */
    public static void setChimeIntentAction(Context context, String actionPrefix, long triggerTime, Intent intent) {
        long triggerSeconds = TimeUnit.MILLISECONDS.toSeconds(triggerTime);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent.setIdentifier(actionPrefix + triggerSeconds);
        }
        intent.setAction(context.getPackageName() + actionPrefix + triggerSeconds);
    }


    /**
     * Releases the wake lock from a TaskExecutor task rather than here, so the lock stays held
     * after onReceive returns.
     */
    public static void releaseWakeLockLater(Context context, PowerManager.WakeLock wakeLock) {
        ReleaseWakeLockTask task = new ReleaseWakeLockTask(context, wakeLock);
        TaskExecutor.execute(task);
    }


    /**
     * 接收时间安排处理时间到时的触发消息
     */
    @Override
    public void onReceive(final Context context, Intent intent) {

        if (AppUtils.isDisabled()) return;

        // Reloads the shared config on every delivery, so a change to enabled takes effect at the
        // next alarm.
        settings.load(context);

        if (!settings.enabled) {
            return;
        }

        Calendar now = Calendar.getInstance();
        //当时应该播放的时钟编号
        int chimeId = intent.getIntExtra("chimeId", -1);
        // Without this extra, chimeTime is now, and the wait below ends at once.
        long chimeTime = intent.getLongExtra("chimeTime", now.getTimeInMillis());

        int voiceId = intent.getIntExtra("chimeVoiceId", -1);

        int volume = intent.getIntExtra("chimeVoiceVolume", -1);

        String chimeTitle = intent.getStringExtra("chimeTtitle");


        //闹钟提前触发时，等待到预定时间以修正时间偏差
        PowerManager.WakeLock wakeLock = null;
        // The 5-second wake lock timeout matches the longest wait of 50 sleeps of 100 ms. An alarm
        // delivered 2 s early loops about 20 times. An interrupted sleep only moves on to the next
        // check.
        wakeLock = AppUtils.acquireWakeLock(wakeLock, context, "timeAlignmentFix", 1000 * 5);
        try {
            for (int i = 0; i < 50 && System.currentTimeMillis() < chimeTime; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            }
        } finally {
            AppUtils.releaseWakeLock(wakeLock);
        }


        String message = String.format(Locale.US, "期望时间：%s, 当前时间:%s, chimeId:%d voiceId:%d volume:%d"
                , DateFormat.format("yyyy-MM-dd kk:mm:ss", chimeTime)
                , DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis())
                , chimeId, voiceId, volume);

        // Listeners get chimeId as a string and chimeTrigger as the scheduled time. chimeTime here
        // is the current date in the device's date format.
        Intent beginIntent = new Intent("chimePlay.chimeBegin");
        beginIntent.putExtra("chimeId", String.valueOf(chimeId));
        beginIntent.putExtra("chimeTitle", chimeTitle);
        beginIntent.putExtra("chimeTrigger", chimeTime);
        beginIntent.putExtra("chimeTime", DateFormat.getDateFormat(context).format(new Date()));

        BroadcastHelper.send(context, beginIntent);

        // A chime id of -1, from a missing extra or an unparsed slot key, skips playback, but the
        // begin and end broadcasts still go out.
        if (chimeId >= 0) {
            ChimePlayService.requestPlay(context, chimeTime, voiceId, volume);
        }

        // then sets the chime after this one
        final Context appContext = context.getApplicationContext();
        // The application context is used because the task can run after this receiver has
        // returned. Passing chimeTime starts the search from the fired time, not from whenever the
        // task runs.
        TaskExecutor.execute(() -> scheduleNextChime(appContext, chimeTime));


        // 应用待机时间统计
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

            if (usm != null) {


                // The current bucket is counted once per delivered alarm.
                int standbyBucket = usm.getAppStandbyBucket();

                //保存不同的bucket运行统计数据
                StandbyStatistics statistics;
                // Double-checked creation of the shared StandbyStatistics instance under the class
                // lock.
                if (StandbyStatistics.instance != null) {
                    statistics = StandbyStatistics.instance;
                } else {
                    synchronized (StandbyStatistics.class) {
                        if (StandbyStatistics.instance != null) {
                            statistics = StandbyStatistics.instance;
                        } else {
                            StandbyStatistics.instance = new StandbyStatistics();
                            statistics = StandbyStatistics.instance;
                        }
                    }
                }

                // The stored JSON maps a "yyyy-MM-dd" day to a map from bucket number, as a
                // string, to its count.
                String json = PreferenceUtils.getString(context, "appstandby_statics");
                if (StringUtils.isEmpty(json)) {
                    json = "{}";
                }
                Map statics;
                if (StringUtils.isBlank(json)) {
                    statics = new HashMap<>();
                } else {
                    try {
                        statics = JSON.parseObject(json, new TypeReference<Map<String, Map<String, Integer>>>() {
                        });
                    } catch (Exception e) {
                        // Unparsable JSON restarts the counts from empty and logs the error.
                        statics = new HashMap<>();
                        Log.e("usage-stats", "error:", e);
                    }
                }

                String day = DateFormat.format("yyyy-MM-dd", new Date()).toString();
                Map dayStatics = (Map) statics.get(day);
                if (dayStatics == null) {
                    dayStatics = new HashMap<>();
                } else {
                    // Today's entry is taken out so that statics.size() below counts only the
                    // other days.
                    statics.remove(day);
                }
                String bucketKey = String.valueOf(standbyBucket);
                Integer count = (Integer) dayStatics.get(bucketKey);
                // A bucket first seen today starts at 1.
                dayStatics.put(bucketKey, (count == null ? Integer.valueOf(0) : count).intValue() + 1);

                // 只保留当天和离当天最近的一天
                HashMap result = new HashMap<>();
                result.put(day, dayStatics);
                // With several other days, only the one whose daysBetween from today is the
                // smallest positive value is kept; days at zero or below are dropped. A single
                // other day is kept whatever its distance. Example: today plus two days at
                // distances 1 and 3 leaves today and the day at 1.
                if (statics.size() > 1) {
                    String closestDay = null;
                    long minDays = Long.MAX_VALUE;
                    for (String key : (Set<String>) statics.keySet()) {
                        long days = DateUtils.daysBetween(day, key);
                        if (days > 0L && days < minDays) {
                            closestDay = key;
                            minDays = days;
                        }
                    }
                    if (closestDay != null) {
                        result.put(closestDay, statics.get(closestDay));
                    }
                } else if (statics.size() == 1) {
                    result.putAll(statics);
                }
                // Overwrites the whole preference, so at most two days stay stored.
                PreferenceUtils.putString(context, "appstandby_statics", JSON.toJSONString(result));
            }
        }

        // A one-second timeout bounds the hold even if the release task runs late.
        this.wakeLock = AppUtils.acquireWakeLock(this.wakeLock, context, "timekeeper:wakeupReceiver", 1000);
        //延迟释放唤醒锁
        WakeupReceiver.releaseWakeLockLater(context, this.wakeLock);

        // Mirrors the begin broadcast, with chimeTime again set to the current date, now taken at
        // the end.
        Intent endIntent = new Intent("chimePlay.chimeEnd");
        endIntent.putExtra("chimeId", String.valueOf(chimeId));
        endIntent.putExtra("chimeTitle", chimeTitle);
        endIntent.putExtra("chimeTrigger", chimeTime);
        endIntent.putExtra("chimeTime", DateFormat.getDateFormat(context).format(new Date()));

        BroadcastHelper.send(context, endIntent);

    }


}
