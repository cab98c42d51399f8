/*
 * Tests chime scheduling end to end against Robolectric's AlarmManager. A weekday chime built in
 * the editor is set as one alarm, restored on app start, delivered to ChimePlayService,
 * rescheduled around custom rest days, holiday files and several times a day, and cancelled by the
 * global switch. A second test checks ChimeTimeline directly with date windows, weekday lists,
 * fixed and monthly dates, a cron expression and day overrides. A third checks the per-day
 * standby-bucket counts kept in preferences. Times come from at() relative to a base day, in local
 * time.
 */
package com.lansaza.timekeeper.chime;

import static com.lansaza.timekeeper.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravanor.alarm.HolidayChecker;
import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.BroadcastHelper;
import com.lansaza.timekeeper.MainActivity;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.TestSupport;
import com.lansaza.timekeeper.common.CustomHolidayData;
import com.lansaza.timekeeper.util.PreferenceUtils;

import common.app.core.voice.ChimeConfig;

import app.timekeeper.core.holiday.ChimeTimeline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChimeScheduleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);

    @Before
    public void consent() throws InterruptedException {
        TestSupport.closeDatabase();
        PreferenceUtils.putString(app, "confirm_launch_permission", "1");
    }

    @After
    public void close() throws InterruptedException {
        TestSupport.closeDatabase();
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        // Fails if more than one alarm is scheduled, and returns null when none is.
        assertTrue(set.size() <= 1);
        return set.isEmpty() ? null : set.get(0);
    }

    private static long at(Calendar day, int days, int hour, int minute) {
        // Clones the calendar so the caller's is unchanged. days may be negative, and seconds and
        // milliseconds are zeroed so results compare exactly with trigger times.
        Calendar time = (Calendar) day.clone();
        time.add(Calendar.DAY_OF_MONTH, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /** The first Monday to Friday 08:00 after the time. */
    private static long weekday8(long after) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(after);
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so % 7 < 2 holds only for Saturday (0) and
        // Sunday (1). For example, after Friday 09:00, Friday 08:00 is past and Saturday and
        // Sunday are skipped, giving Monday 08:00.
        while (at(day, 0, 8, 0) <= after || day.get(Calendar.DAY_OF_WEEK) % 7 < 2) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return at(day, 0, 8, 0);
    }

    private static String day(Calendar day, int days) {
        // Midnight of day plus days, formatted as yyyy_MM_dd as the holiday file needs; the
        // standby test swaps the underscores for dashes.
        return DateFormat.format("yyyy_MM_dd", at(day, days, 0, 0)).toString();
    }

    @Test
    public void weekdayChimeIsSetPlayedAndSetAgainAroundHolidaysAndCustomDays() throws Exception {
        // Builds a chime named Work at 08:00 on weekday indices 0 to 4 (Monday to Friday, going by
        // the timeline test) with volume 60, then saves it.
        ChimeEditActivity editor = ChimeTabTest.openEditor(new Intent().putExtra("isAdding", true));
        ChimeTabTest.type(editor, "Work");
        AlertDialog repeat = ChimeTabTest.click(editor, R.id.chimeEditLinearLayoutRepeat);
        ChimeTabTest.tick(repeat, R.id.repeatDialogDaytimes, "08:00");
        ChimeTabTest.tick(repeat, R.id.repeatDialogNighttimes);
        ChimeTabTest.tick(repeat, R.id.repeatDialogWeekdays, "0", "1", "2", "3", "4");
        ChimeTabTest.ok(repeat);
        ChimeTabTest.setVolume(editor, 60);
        shadowOf(editor).clickMenuItem(R.id.chimeEditMenuOk);
        until(() -> editor.isFinishing() && alarm() != null);
        long first = weekday8(System.currentTimeMillis());
        // The first trigger is the next Monday-to-Friday 08:00 after now.
        assertEquals(first, alarm().getTriggerAtMs());

        // the app's start sets it (here after the system lost it)
        alarms.cancel(alarm().operation);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> alarm() != null);
        ShadowAlarmManager.ScheduledAlarm set = alarm();
        assertEquals(first, set.getTriggerAtMs());
        // The alarm is set to be allowed while the device is idle.
        assertTrue(set.isAllowWhileIdle());

        // delivered: plays the chime's voice at its volume, records it, sets the next weekday
        shadowOf(app.getSystemService(UsageStatsManager.class)).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_WORKING_SET);
        // The working-set bucket set just before, whose value is 20, makes the delivery add one to
        // today's "20" count checked below.
        shadowOf(alarms).fireAlarm(set);
        long second = weekday8(first);
        // The delivery reschedules to the next weekday after first, then starts the player.
        until(() -> alarm() != null && alarm().getTriggerAtMs() == second);
        until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(ChimePlayService.class.getName(), play.getComponent().getClassName());
        // The extras joined by spaces: trigger time, voice id, and the volume 60 set in the
        // editor.
        assertEquals(first + " -1 60", play.getLongExtra("time", 0) + " " + play.getIntExtra("voiceId", 0) + " " + play.getIntExtra("volume", 0));
        // The delivery records an event row carrying the trigger time.
        until(() -> history().equals("2 " + first));
        String today = DateFormat.format("yyyy-MM-dd", new Date()).toString();
        assertEquals(1, JSON.parseObject(PreferenceUtils.getString(app, "appstandby_statics")).getJSONObject(today).getIntValue("20"));

        // a custom rest day on the next weekday, stored and announced as CustomHolidayFragment does, moves it a day on
        CustomHolidayData rest = new CustomHolidayData();
        // 8 hours before the 08:00 trigger is midnight of the day first falls on; the wait below
        // ends only once the alarm sits at second.
        rest.dateTime = first - 8 * 3600000L;
        rest.type = 2;
        rest.status = 1;
        AppDatabase.getInstance(app).holidayDao().insert(rest);
        BroadcastHelper.send(app, new Intent("customHoliday"));
        until(() -> alarm().getTriggerAtMs() == second);

        // 08:00 and 08:30: after the 08:00 chime comes 08:30
        ChimeData chime = AppDatabase.getChimeDao(app).getAll().get(0);
        chime.timeList = "08:00,08:30";
        AppDatabase.getChimeDao(app).update(chime);
        WakeupReceiver.scheduleNextChime(app, second);
        // scheduleNextChime from second's 08:00 finds 08:30 on the same day, 1,800,000 ms later.
        assertEquals(second + 1800000L, alarm().getTriggerAtMs());

        // the holiday store: a Wednesday festival with Thursday and Friday off, the Saturday before worked
        Calendar fest = Calendar.getInstance();
        // MONTH is zero-based, so January to April put the festival in September and later months
        // put it in March, both in the current year. The festival is then the first Wednesday from
        // the 10th.
        fest.set(Calendar.MONTH, fest.get(Calendar.MONTH) < 4 ? Calendar.SEPTEMBER : Calendar.MARCH);
        fest.set(Calendar.DAY_OF_MONTH, 10);
        while (fest.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
            fest.add(Calendar.DAY_OF_MONTH, 1);
        }
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "youmi_online_config.properties"))) {
            // workdayButRests holds Thursday and Friday, and weekendButWorks holds the Saturday
            // four days earlier. A key for that Saturday maps it to the Friday.
            out.write("keyYear=" + fest.get(Calendar.YEAR) + "\nworkdayButRests=" + day(fest, 1) + ";" + day(fest, 2)
                    + "\nweekendButWorks=" + day(fest, -4) + "\n" + day(fest, -4) + "=" + day(fest, 2) + "\n");
            for (String name : new String[]{"springFestival", "tombSweeping", "dragonBoat", "middleAutumn"}) {
                out.write(name + "=" + day(fest, 0) + "\n");
            }
        }
        assertTrue(new HolidayChecker(app).syncOnlineHolidays());
        chime.timeList = "08:00";
        AppDatabase.getChimeDao(app).update(chime);
        ChimeConfig config = ChimeConfig.getInstance();
        // From the Friday 09:00 before, the next chime is the worked Saturday's 08:00. From
        // Tuesday 09:00 it skips the Wednesday festival, the Thursday and Friday rests and the
        // weekend, and lands on Monday, fest + 5.
        assertEquals(at(fest, -4, 8, 0), WakeupReceiver.findNextChime(app, config, null, new Date(at(fest, -5, 9, 0))).triggerTime);
        assertEquals(at(fest, 5, 8, 0), WakeupReceiver.findNextChime(app, config, null, new Date(at(fest, -1, 9, 0))).triggerTime);

        // the global switch off cancels it
        main.tabHost.setCurrentTabByTag("chime");
        shadowOf(main).clickMenuItem(R.id.chimeMenuSettings);
        shadowOf(Looper.getMainLooper()).idle();
        ChimeFragment tab = (ChimeFragment) main.getSupportFragmentManager().findFragmentByTag("chime");
        View settings = tab.getChildFragmentManager().findFragmentByTag("chimeGlobalSettings").getView();
        // Waits for the settings view to show the switch on before clicking it off.
        until(() -> ((CheckBox) settings.findViewById(R.id.checkboxChimeEnable)).isChecked());
        settings.findViewById(R.id.checkboxChimeEnable).performClick();
        until(() -> alarm() == null);
    }

    private String history() {
        try (Cursor rows = AppDatabase.getInstance(app).getOpenHelper().getReadableDatabase().query("SELECT type, time FROM event_items")) {
            // The type and time of the first event_items row joined by a space, or an empty string
            // when the table has no rows.
            return rows.moveToNext() ? rows.getInt(0) + " " + rows.getLong(1) : "";
        }
    }

    private static long next(ChimeTimeline timeline, long now) {
        ChimeTimeline.TimeSlot slot = timeline.nextTime(new Date(now));
        // -1 means there is no next slot.
        return slot == null ? -1 : slot.getTime();
    }

    @Test
    public void timelineKeepsWindowWeekdaysDatesHolidaysAndCustomDays() {
        Calendar monday = Calendar.getInstance();
        // 7 January 2030 is a Monday. set keeps the current time of day, which at() always
        // overwrites.
        monday.set(2030, Calendar.JANUARY, 7);
        ChimeTimeline window = new ChimeTimeline();
        // Every day at 08:00, within a window from Wednesday 09:00 to Friday 08:00. Wednesday
        // 08:00 is before the start, so from Monday the next is Thursday. Friday 08:00 itself
        // still counts, and nothing follows it.
        window.addChime("08:00", new Date(at(monday, 2, 9, 0)), new Date(at(monday, 4, 8, 0)), "1_0", 1, "0,1,2,3,4,5,6");
        assertEquals(at(monday, 3, 8, 0), next(window, at(monday, 0, 0, 0)));
        assertEquals(at(monday, 4, 8, 0), next(window, at(monday, 3, 8, 0)));
        assertEquals(-1, next(window, at(monday, 4, 8, 0)));

        ChimeTimeline weekdays = new ChimeTimeline();
        // A start and end at epoch zero leave the chime unbounded. Indices 1 and 3 are Tuesday and
        // Thursday, so from Monday 09:00 the next is Tuesday 07:30, then Thursday.
        weekdays.addChime("07:30", new Date(0), new Date(0), "1_0", 1, "1,3");
        assertEquals(at(monday, 1, 7, 30), next(weekdays, at(monday, 0, 9, 0)));
        assertEquals(at(monday, 3, 7, 30), next(weekdays, at(monday, 1, 7, 30)));

        ChimeTimeline dates = new ChimeTimeline();
        dates.addChime("2030-01-09 10:30", new Date(0), new Date(0), "1_0", 2, "none");
        dates.addChime("2030-01-31 10:00", new Date(0), new Date(0), "1_1", 2, "monthly");
        // A cron expression with a seconds field; nextTime also reports the key of the chime
        // behind each slot.
        dates.addChime("0 15 6 ? * MON", new Date(0), new Date(0), "2_0", 3, null);
        assertEquals(at(monday, 2, 10, 30), next(dates, at(monday, 0, 9, 0)));
        assertEquals("2_0", dates.nextTime(new Date(at(monday, 2, 10, 30))).key);
        // After the one-off Wednesday, the next slot is Monday the 14th at 06:15, ahead of the
        // monthly date on the 31st.
        assertEquals(at(monday, 7, 6, 15), next(dates, at(monday, 2, 10, 30)));
        Calendar march = Calendar.getInstance();
        march.set(2030, Calendar.MARCH, 31);
        // From Friday 29 March, the monthly date gives Sunday 31 March at 10:00, before the next
        // Monday 06:15.
        assertEquals(at(march, 0, 10, 0), next(dates, at(march, -2, 10, 0)));

        // a Wednesday to Sunday holiday with the Saturday before worked; custom days come first and win
        ChimeTimeline days = new ChimeTimeline();
        days.addChime("08:00", new Date(0), new Date(0), "1_0", 1, "0,1,2,3,4");
        days.addChime("09:00", new Date(0), new Date(0), "2_0", 1, "6");
        // Monday is added twice, first with false and then with true; below it gets the 09:00
        // chime instead of 08:00.
        days.addDay(new Date(at(monday, 0, 0, 0)), false);
        days.addSkipDay(new Date(at(monday, 13, 0, 0)));
        days.addDay(new Date(at(monday, -2, 0, 0)), true);
        days.addDay(new Date(at(monday, 0, 0, 0)), true);
        days.addRange(new Date(at(monday, 9, 0, 0)), new Date(at(monday, 13, 0, 0)));
        // Friday 09:00 leads to the worked Saturday's 08:00, then Sunday's 09:00, then Monday at
        // 09:00.
        assertEquals(at(monday, -2, 8, 0), next(days, at(monday, -3, 9, 0)));
        assertEquals(at(monday, -1, 9, 0), next(days, at(monday, -2, 8, 0)));
        assertEquals(at(monday, 0, 9, 0), next(days, at(monday, -1, 9, 0)));
        // The range gives its days from Wednesday the 16th the 09:00 chime. Sunday the 20th, also
        // passed to addSkipDay, gets 08:00 instead.
        assertEquals(at(monday, 9, 9, 0), next(days, at(monday, 8, 8, 0)));
        assertEquals(at(monday, 10, 9, 0), next(days, at(monday, 9, 9, 0)));
        assertEquals(at(monday, 13, 8, 0), next(days, at(monday, 12, 9, 0)));
    }

    @Test
    public void standbyCountsKeepTodayAndTheNearestEarlierDay() {
        Calendar now = Calendar.getInstance();
        String today = DateFormat.format("yyyy-MM-dd", now).toString();
        String yesterday = day(now, -1).replace('_', '-');
        // Four dated entries: today, yesterday, three days ago and a far-future date. Their keys
        // are standby-bucket values.
        PreferenceUtils.putString(app, "appstandby_statics", "{\"" + today + "\":{\"40\":2},\"" + yesterday
                + "\":{\"10\":5},\"" + day(now, -3).replace('_', '-') + "\":{\"10\":1},\"2099-01-01\":{\"30\":1}}");
        shadowOf(app.getSystemService(UsageStatsManager.class)).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_RARE);
        // The RARE bucket, value 40, adds one to today's 2, making 3. Yesterday is kept while the
        // older and the future dates are dropped. With no chime saved, no alarm is set.
        new WakeupReceiver().onReceive(app, new Intent());
        JSONObject stored = JSON.parseObject(PreferenceUtils.getString(app, "appstandby_statics"));
        assertEquals(2, stored.size());
        assertEquals(3, stored.getJSONObject(today).getIntValue("40"));
        assertEquals(5, stored.getJSONObject(yesterday).getIntValue("10"));
        assertNull(alarm());
    }
}
