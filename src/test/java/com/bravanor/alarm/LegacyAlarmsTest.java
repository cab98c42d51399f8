/*
 * Robolectric tests that drive the alarm screens and the scheduler from end to end. They cover
 * adding, toggling, editing and deleting an alarm through the list and config screens; ringing
 * with snooze counts, a timeout and confirmation; holiday data read from a config file that steers
 * the holiday repeat rule; the search for the next workday trigger; and a morning counter kept in
 * shared preferences. Background tasks run inline and the main looper is idled after each UI
 * action, so dialogs and results exist before the asserts. Scheduled system alarms come from the
 * shadow AlarmManager and are matched to alarms by the alarm_id extra.
 */
package com.bravanor.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import com.bravanor.core.util.DateUtils;
import com.lansaza.timekeeper.AboutActivity;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.TestSupport;
import com.lansaza.timekeeper.app.HolidayInfoActivity;

@RunWith(RobolectricTestRunner.class)
public class LegacyAlarmsTest {
    /**
     * Robolectric gives each test a fresh application, so stored alarms and system alarms from one
     * test do not carry over to the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        // Async tasks run on the calling thread, so loading and saving finish inside performClick
        // instead of later.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        // Runs work already posted to the main thread, such as showing dialogs, without moving the
        // clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View firstRow(ListView list) {
        // A ListView creates no child rows until it is laid out. Giving it a size here makes row 0
        // exist.
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(0);
    }

    /** The next Monday–Friday at 07:30 after now. */
    private static long nextWeekday0730() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 7);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        while (c.getTimeInMillis() <= System.currentTimeMillis() || c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The calendar keeps the current milliseconds, so the result is given in whole seconds.
        // For example, from a Friday at 08:00 the loop passes Saturday and Sunday and stops at
        // Monday 07:30.
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Sets the trigger to hour:30 with the time picker. When workdays is set it ticks repeat items
     * 0 to 4. It then sets the title and presses OK. Each dialog needs an idle before it becomes
     * the latest dialog.
     */
    private AlarmConfigActivity fillConfig(Intent intent, int hour, boolean workdays, String title) {
        AlarmConfigActivity config = Robolectric.buildActivity(AlarmConfigActivity.class, intent).setup().get();
        config.findViewById(R.id.alarm_layout_triggertime).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        if (workdays) {
            config.findViewById(R.id.alarm_layout_repeat).performClick();
            idle();
            AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
            // Ticking items 0 to 4 gives the five weekdays, which the row below shows as Workdays.
            for (int i = 0; i < 5; i++) {
                days.getListView().performItemClick(null, i, i);
            }
            days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        ((EditText) config.findViewById(R.id.alarm_edittext_title)).setText(title);
        config.findViewById(R.id.alarm_button_ok).performClick();
        idle();
        return config;
    }

    @Test
    public void alarmListAddToggleEditDelete() {
        AlarmsActivity list = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        idle();
        ListView listView = list.findViewById(R.id.main_listview_alarms);
        assertEquals(View.VISIBLE, list.findViewById(R.id.main_listview_emptyview).getVisibility());

        list.findViewById(R.id.main_btn_alarm).performClick();
        // The add button starts the config screen; its intent is kept so the result can be
        // delivered against it.
        Intent create = shadowOf(list).getNextStartedActivity();
        AlarmConfigActivity config = fillConfig(create, 7, true, "Work");
        assertTrue(config.isFinishing());
        // Robolectric does not pass one activity's result to another on its own, so the config
        // screen's result code is given to the list here.
        shadowOf(list).receiveResult(create, shadowOf(config).getResultCode(), null);
        idle();
        assertEquals(1, listView.getAdapter().getCount());
        View row = firstRow(listView);
        assertTrue(text(row, R.id.alarms_listitem_triggertime).endsWith("07 : 30"));
        assertEquals("Workdays", text(row, R.id.alarms_listitem_repeat));
        assertEquals(1, alarms().size());
        // The new alarm is scheduled for the next weekday 07:30 after now, compared in seconds.
        assertEquals(nextWeekday0730(), alarms().get(0).triggerAtTime / 1000);

        // untick: the system alarm is cancelled
        row.findViewById(R.id.alarms_listitem_enable).performClick();
        assertTrue(alarms().isEmpty());

        // edit through the row click
        listView.performItemClick(row, 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        fillConfig(edit, 9, false, "Gym");
        // For the edit, the test gives RESULT_OK directly instead of reading the edit screen's
        // result code.
        shadowOf(list).receiveResult(edit, android.app.Activity.RESULT_OK, null);
        idle();
        assertTrue(text(firstRow(listView), R.id.alarms_listitem_triggertime).endsWith("09 : 30"));
        // The edit intent carries the alarm id, which the scheduler then looks up to check the new
        // title.
        assertEquals("Gym", new AlarmScheduler().getAlarm(app, edit.getIntExtra(AlarmsActivity.EXTRA_ALARM_ID, 0)).getTitle());

        // delete from the context menu
        firstRow(listView).performLongClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the long-press menu is the one that deletes, as the empty adapter and the
        // missing alarm below show.
        menu.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(0, listView.getAdapter().getCount());
        // Once deleted, the stored alarm is gone and the lookup gives null.
        assertNull(new AlarmScheduler().getAlarm(app, edit.getIntExtra(AlarmsActivity.EXTRA_ALARM_ID, 0)));
        shadowOf(list).clickMenuItem(R.id.alarm_action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Copies day, adds plusDays and sets hour:minute:00.000. For example, at(fest, -4, 0, 0) is
     * midnight on the Saturday four days before a Wednesday.
     */
    private static long at(Calendar day, int plusDays, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Stores and schedules an alarm directly through AlarmScheduler, without the config screen. A
     * lazy count of 2 allows two snoozes. In the eight-flag days array the first five flags are
     * the weekdays, and the eighth is the holiday rule, which stays off here.
     */
    private Alarm addAlarm(boolean workdays, long trigger) {
        Alarm alarm = new Alarm(app);
        alarm.reset();
        alarm.setLazyCount(2);
        alarm.getRepeatDays().setDays(new boolean[]{workdays, workdays, workdays, workdays, workdays, false, false, false});
        alarm.setTriggerTime(trigger);
        new AlarmScheduler().addAlarm(app, alarm);
        return alarm;
    }

    private AlarmTriggeredActivity ring(Alarm alarm, int count) {
        // lazy_count_already is the number of snoozes this ring has already had.
        Intent intent = new Intent(app, AlarmTriggeredActivity.class).putExtra("alarm_id", alarm.getId())
                .putExtra("lazy_count_already", count);
        return Robolectric.buildActivity(AlarmTriggeredActivity.class, intent).setup().get();
    }

    /**
     * Each pending alarm's saved intent carries an alarm id. The matching intent is returned with
     * its trigger time in seconds added as the extra at, or null when no alarm is scheduled for
     * it.
     */
    private Intent scheduled(Alarm alarm) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            if (intent.getIntExtra("alarm_id", 0) == alarm.getId()) {
                return intent.putExtra("at", a.triggerAtTime / 1000);
            }
        }
        return null;
    }

    @Test
    public void ringingSnoozesWithinTheCountAndConfirmsRepeatingToTheNextDay() {
        // One hour ahead, so the one-shot alarm is not yet due when the test opens its ringing
        // screen directly.
        long later = System.currentTimeMillis() + 3600_000;
        Alarm once = addAlarm(false, later);
        // Gives the ringtone a ten-minute media length, so the shadow player can prepare it and
        // keep playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(once.getRingtone())),
                new ShadowMediaPlayer.MediaInfo(600_000, 0));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        AlarmTriggeredActivity screen = ring(once, 0);
        // The ringing screen's MediaPlayer is read from its private field player.
        MediaPlayer player = ReflectionHelpers.getField(screen, "player");
        assertTrue(player.isPlaying());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        screen.findViewById(R.id.alarm_btn_confirm_alarm).performClick();
        assertFalse(player.isPlaying());
        assertTrue(screen.isFinishing());
        Intent next = scheduled(once);
        // Confirming within the count snoozes: count 0 becomes 1 and the next ring is five minutes
        // from now, with up to 2 seconds of tolerance.
        assertEquals(1, next.getIntExtra("lazy_count_already", 0));
        assertEquals(System.currentTimeMillis() / 1000 + 5 * 60, next.getLongExtra("at", 0), 2);

        // the 90 s timeout snoozes as well, raising the count again
        screen = ring(once, 1);
        // Moving the main looper clock forward 90 seconds fires the screen's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(screen.isFinishing());
        assertEquals(2, scheduled(once).getIntExtra("lazy_count_already", 0));

        // past the count (2) a one-shot alarm is disabled
        ring(once, 3).findViewById(R.id.alarm_btn_confirm_alarm).performClick();
        assertFalse(new AlarmScheduler().getAlarm(app, once.getId()).isEnabled());
        // The disabled alarm also has no system alarm left.
        assertNull(scheduled(once));

        Alarm daily = addAlarm(true, at(Calendar.getInstance(), 0, 7, 30));
        // A workday alarm at today's 07:30, rung without a snooze count. Silencing it moves it to
        // the next weekday 07:30 after now and sets the count back to 0.
        Robolectric.buildActivity(AlarmTriggeredActivity.class, new Intent(app, AlarmTriggeredActivity.class)
                .putExtra("alarm_id", daily.getId())).setup().get().findViewById(R.id.alarm_btn_silence).performClick();
        assertEquals(nextWeekday0730(), scheduled(daily).getLongExtra("at", 0));
        // A default of -1 proves that the extra is present and equal to 0.
        assertEquals(0, scheduled(daily).getIntExtra("lazy_count_already", -1));
    }

    private static String day(long time) {
        // yyyy_MM_dd is the date format the holiday config file uses for its keys and values.
        return DateFormat.format("yyyy_MM_dd", time).toString();
    }

    @Test
    public void holidayRefreshFromOnlineConfigListsTheYearAndSteersTheHolidayRule() throws Exception {
        int year = DateUtils.getCurrentYear();
        Calendar fest = Calendar.getInstance();
        // The festival is the first Wednesday on or after 1 February of the current year.
        fest.set(year, Calendar.FEBRUARY, 1);
        while (fest.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
            fest.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Wednesday festival, Thursday and Friday off, the Saturday before worked in the Friday's stead
        String makeUp = day(at(fest, -4, 0, 0));
        // The holiday data file in the app's files directory. It has one key for each festival
        // date, workdayButRests for the Thursday and Friday off, weekendButWorks for the make-up
        // Saturday, and a line keyed by that Saturday that names the Friday it stands in for.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "youmi_online_config.properties"))) {
            out.write("keyYear=" + year + "\nspringFestival=" + day(fest.getTimeInMillis()) + "\ntombSweeping=" + year
                    + "_04_04\ndragonBoat=" + year + "_06_10\nmiddleAutumn=" + year + "_09_17\nworkdayButRests="
                    + day(at(fest, 1, 0, 0)) + ";" + day(at(fest, 2, 0, 0)) + "\nweekendButWorks=" + makeUp
                    + "\n" + makeUp + "=" + day(at(fest, 2, 0, 0)) + "\n");
        }
        // a holiday-rule alarm without data prompts, and the prompt opens the holiday screen
        AlarmConfigActivity config = Robolectric.buildActivity(AlarmConfigActivity.class).setup().get();
        config.findViewById(R.id.alarm_layout_repeat).performClick();
        idle();
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 7 of the repeat dialog is the holiday-rule entry.
        days.getListView().performItemClick(null, 7, 7);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent open = shadowOf(config).getNextStartedActivity();
        assertEquals(HolidayInfoActivity.class.getName(), open.getComponent().getClassName());

        HolidayInfoActivity info = Robolectric.buildActivity(HolidayInfoActivity.class, open).setup().get();
        // The file alone does not load the data: the screen reports no data until it is refreshed
        // from the menu.
        assertEquals("no data", ShadowToast.getTextOfLatestToast());
        shadowOf(info).clickMenuItem(R.id.action_holidayinfo_refresh);
        ListView list = info.findViewById(R.id.holiday_info_listview);
        // Waits until the refresh has set an adapter on the list.
        TestSupport.until(() -> list.getAdapter() != null);
        // Seven rows are listed. Row 1 is the Spring Festival built from the file, with its days
        // off and the make-up Saturday.
        assertEquals(7, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Spring Festival", text(row, R.id.holiday_info_listitem_name));
        assertTrue(text(row, R.id.holiday_info_listitem_holidays).endsWith("5 days off"));
        assertTrue(text(row, R.id.holiday_info_listitem_workdays).startsWith("Make-up workday"));

        // with data the prompt stays away
        config.findViewById(R.id.alarm_layout_repeat).performClick();
        idle();
        days = (AlertDialog) ShadowDialog.getLatestDialog();
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The latest dialog is still the days dialog, so no prompt opened this time.
        assertEquals(days, ShadowDialog.getLatestDialog());
        // Monday-Friday with the holiday rule: rings on the make-up Saturday, skips the holiday run
        RepeatSettings rule = new RepeatSettings();
        rule.setDays(new boolean[]{true, true, true, true, true, false, false, true});
        // at(fest, -5, 8, 0) is the Friday before the festival at 08:00. The next trigger is the
        // make-up Saturday at 07:30, even though Saturday is off in this rule.
        assertEquals(at(fest, -4, 7, 30), rule.findNextTrigger(app, at(fest, 0, 7, 30), at(fest, -5, 8, 0)));
        // From Tuesday 08:00, Wednesday to Friday are holidays and the weekend follows, so the
        // next trigger is Monday, five days after the festival.
        assertEquals(at(fest, 5, 7, 30), rule.findNextTrigger(app, at(fest, 0, 7, 30), at(fest, -1, 8, 0)));
        // the listed days are of their own year only
        Calendar nextYear = (Calendar) fest.clone();
        nextYear.add(Calendar.YEAR, 1);
        nextYear.add(Calendar.DAY_OF_MONTH, 1);
        // The day after the festival date, one year later, has the same month and day as a listed
        // day off but a different year, so it is not an override.
        assertFalse(new HolidayChecker(app).isWorkdayOverride(nextYear));
    }

    @Test
    public void nextTriggerOfWorkdaysSkipsTheWeekend() {
        Calendar friday = Calendar.getInstance();
        // The next Friday, counting today.
        while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
            friday.add(Calendar.DAY_OF_MONTH, 1);
        }
        RepeatSettings workdays = new RepeatSettings();
        workdays.setDays(new boolean[]{true, true, true, true, true, false, false, false});
        // The base lies 30 days back. The results still fall on the Friday or later at 07:30, so a
        // base in the past still gives a future trigger.
        long base = at(friday, -30, 7, 30);
        // Before 07:30 on Friday the trigger is that day. From 08:00 it skips Saturday and Sunday
        // and lands on Monday, three days on.
        assertEquals(at(friday, 0, 7, 30), workdays.findNextTrigger(app, base, at(friday, 0, 6, 0)));
        assertEquals(at(friday, 3, 7, 30), workdays.findNextTrigger(app, base, at(friday, 0, 8, 0)));
        // With no day set there is no next trigger, which is returned as -1.
        assertEquals(-1, new RepeatSettings().findNextTrigger(app, base, at(friday, 0, 8, 0)));
    }

    @Test
    public void morningCountFollowsAlarmsFromFiveToNine() {
        // The morning counter is an int under the key morning in this preference file.
        SharedPreferences prefs = app.getSharedPreferences("com.bravanor.helperguess", Context.MODE_PRIVATE);
        Calendar today = Calendar.getInstance();
        // With no alarm stored, the morning time is today at 06:30, compared in seconds.
        assertEquals(at(today, 0, 6, 30) / 1000, MorningPrefs.getMorningTime(app) / 1000);
        // An alarm tomorrow at 09:59 counts as a morning alarm: the counter becomes 1 and the
        // morning time becomes now.
        Alarm alarm = addAlarm(false, at(today, 1, 9, 59));
        assertEquals(1, prefs.getInt("morning", 0));
        assertEquals(System.currentTimeMillis() / 1000, MorningPrefs.getMorningTime(app) / 1000, 2);
        alarm.setTriggerTime(at(today, 1, 10, 0));
        new AlarmScheduler().updateAlarm(app, alarm);
        // 10:00 is outside the morning window, so the counter drops to 0; 05:00 is inside it
        // again.
        assertEquals(0, prefs.getInt("morning", 0));
        alarm.setTriggerTime(at(today, 1, 5, 0));
        new AlarmScheduler().updateAlarm(app, alarm);
        assertEquals(1, prefs.getInt("morning", 0));
        // Deleting the alarm removes it from the counter.
        new AlarmScheduler().deleteAlarm(app, alarm.getId());
        assertEquals(0, prefs.getInt("morning", 0));
    }
}
