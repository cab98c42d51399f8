/*
 * Checks the alarm rules under Robolectric: how RepeatRule parses, names and advances repeat days,
 * the snooze bounds in AlarmConfig.isValid, how AlarmTriggerService picks between a snooze and a
 * missed alarm, how AlarmScheduler finishes an alarm, and how AlarmActionReceiver turns broadcasts
 * into pending actions. Alarms are written through AppDatabase with store(). Each test then
 * asserts both the stored row and the next system alarm read from the shadowed AlarmManager.
 * AlarmTriggerService keeps currentAlarmId, pendingAction and snoozeQueue in static fields, so the
 * receiver test sets them before use and puts currentAlarmId back to -1 afterwards.
 */
package com.lansaza.timekeeper.alarm;

import static com.lansaza.timekeeper.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The rules the alarm tab and the ringing service rest on. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * peekNextScheduledAlarm() on this shadow returns null once no system alarm is left, which
     * several asserts rely on.
     */
    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    /**
     * Builds an epoch time in the default time zone. The month is 1-based here and shifted to
     * Calendar's 0-based month. clear() zeroes seconds and milliseconds first, so results compare
     * exactly with RepeatRule's. For example, at(2024, 5, 3, 8, 0) is Friday 3 May 2024 at 08:00.
     */
    static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    /**
     * Stores an enabled alarm allowing two 10-minute snoozes with the platform's default alarm
     * tone URI, and copies the generated row id back so later lookups and broadcasts can name it.
     */
    AlarmConfig store(String repeat, long triggerTime) {
        AlarmConfig alarm = new AlarmConfig();
        alarm.enabled = true;
        alarm.repeat = repeat;
        alarm.ringtone = "content://settings/system/alarm_alert";
        alarm.lazyTime = 10;
        alarm.lazyCount = 2;
        alarm.triggerTime = triggerTime;
        alarm.id = (int) AppDatabase.getInstance(app).alarmDao().insert(alarm);
        return alarm;
    }

    /**
     * Reads the snoozeCount extra from the PendingIntent of the next system alarm, or -1 if the
     * intent lacks it. It fails when nothing is scheduled, so call it only after an alarm was set.
     */
    int scheduledCount() {
        return shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("snoozeCount", -1);
    }

    @Test
    public void repeatRuleAndValidationBounds() {
        // Days are parsed from a comma list that may contain spaces, then sorted and joined
        // without spaces; entries that are not days 0-6, such as x or 9, are dropped.
        assertEquals("0,2,4", new RepeatRule("4, 0,2").toString());
        assertEquals("", new RepeatRule("x,9").toString());
        // Going by these names, day 0 is Monday and 5 and 6 are the weekend; a null rule reads as
        // a one-time alarm.
        assertEquals("Once", new RepeatRule(null).describe(app));
        assertEquals("Every day", new RepeatRule("0,1,2,3,4,5,6").describe(app));
        assertEquals("Weekends", new RepeatRule("5,6").describe(app));
        assertEquals("Mon, Wed", new RepeatRule("0,2").describe(app));
        // Friday 3 May 2024, 08:00
        long friday = at(2024, 5, 3, 8, 0);
        // Only the time of day of the first argument counts. At 07:00 Friday's time has passed and
        // Saturday and Sunday are not in the rule, so the result is Monday 6 May at 07:00. At
        // 09:30 the same rule still fires later that Friday.
        assertEquals(at(2024, 5, 6, 7, 0), new RepeatRule("0,1,2,3,4").nextTime(at(2020, 1, 1, 7, 0), friday));
        assertEquals(at(2024, 5, 3, 9, 30), new RepeatRule("0,1,2,3,4").nextTime(at(2020, 1, 1, 9, 30), friday));
        // An empty rule means once: a time already passed today moves to the next day, Saturday 4
        // May.
        assertEquals(at(2024, 5, 4, 7, 0), new RepeatRule("").nextTime(at(2020, 1, 1, 7, 0), friday));
        // A time equal to now counts as passed, so a Friday-only rule jumps a full week to 10 May.
        assertEquals(at(2024, 5, 10, 8, 0), new RepeatRule("4").nextTime(friday, friday));

        AlarmConfig alarm = new AlarmConfig();
        alarm.ringtone = "content://settings/system/alarm_alert";
        // Each row is lazyCount, lazyTime, then 1 if valid. The count must lie in 0-99 and the
        // minutes in 1-240, both ends included.
        int[][] cases = {{0, 1, 1}, {99, 240, 1}, {-1, 10, 0}, {100, 10, 0}, {5, 0, 0}, {5, 241, 0}};
        for (int[] c : cases) {
            alarm.lazyCount = c[0];
            alarm.lazyTime = c[1];
            assertEquals(c[2] == 1, alarm.isValid(app));
        }
        alarm.ringtone = "";
        assertFalse(alarm.isValid(app));
    }

    @Test
    public void snoozeOrMiss() throws Exception {
        // The third argument is the snooze count already used. Per the comments below, the fourth
        // tells a counted snooze (true) from an unattended ring (false).
        AlarmTriggerService service = Robolectric.buildService(AlarmTriggerService.class).create().get();
        long now = System.currentTimeMillis();
        AlarmConfig alarm = store("", now);
        // a counted snooze raises the count; the chosen minutes win over the alarm's
        AlarmTriggerService.snoozeQueue.offer(15);
        service.scheduleSnoozeOrMiss(app, alarm, 0, true);
        assertEquals(1, scheduledCount());
        assertEquals(now + 15 * 60_000, alarms.peekNextScheduledAlarm().triggerAtTime, 5_000);
        // ignoring manual snoozes keeps the count even when it is used up
        alarm.ignoreManual = true;
        // lazyCount is 2, so a count of 2 is used up. With ignoreManual the snooze is still set
        // and the count stays at 2 instead of rising to 3.
        service.scheduleSnoozeOrMiss(app, alarm, 2, true);
        assertEquals(2, scheduledCount());
        // unattended with the count used up, or past the deadline: missed and disabled
        service.scheduleSnoozeOrMiss(app, alarm, 2, false);
        // No system alarm is left, so the snooze set just before is gone as well.
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(AppDatabase.getInstance(app).alarmDao().getAlarm(alarm.id).enabled);
        // An alarm due two days ago counts as missed at its first unattended ring, even with no
        // snoozes used.
        AlarmConfig old = store("", now - 2 * 24 * 3600_000L);
        service.scheduleSnoozeOrMiss(app, old, 0, false);
        assertFalse(AppDatabase.getInstance(app).alarmDao().getAlarm(old.id).enabled);
        // Each of the two missed alarms posts its own notification titled Alarm missed, so exactly
        // two are expected.
        until(() -> shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> "Alarm missed".equals(n.extras.getString(Notification.EXTRA_TITLE))).count() == 2);
    }

    @Test
    public void finishOneShotRepeatingAndAutoDelete() {
        long now = System.currentTimeMillis();
        AlarmConfig once = store("", now);
        // A system alarm one minute ahead is set first, so the null check below shows that
        // finish() cancels it.
        AlarmScheduler.getInstance().schedule(app, once, now + 60_000, 1, 0);
        AlarmScheduler.getInstance().finish(app, once);
        assertFalse(AppDatabase.getInstance(app).alarmDao().getAlarm(once.id).enabled);
        assertNull(alarms.peekNextScheduledAlarm());

        // The alarm was due one second ago and its rule has every day, so finish() moves it to the
        // same time tomorrow. The check allows up to an hour and a second either side of exactly
        // 24 hours later.
        AlarmConfig daily = store("0,1,2,3,4,5,6", now - 1000);
        AlarmScheduler.getInstance().finish(app, daily);
        long next = AppDatabase.getInstance(app).alarmDao().getAlarm(daily.id).triggerTime;
        assertEquals(now - 1000 + 24 * 3600_000L, next, 3600_000L + 1000);
        // The stored row and the system alarm carry the same time, and the new schedule starts
        // with a snooze count of 0.
        assertEquals(next, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(0, scheduledCount());

        // With autoDelete set, finish() removes the row instead of rescheduling it, and no system
        // alarm remains.
        daily.autoDelete = true;
        AlarmScheduler.getInstance().finish(app, daily);
        assertNull(AppDatabase.getInstance(app).alarmDao().getAlarm(daily.id));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void receiverDispatchesActions() throws Exception {
        AlarmActionReceiver receiver = new AlarmActionReceiver();
        // Marks alarm 7 as the one ringing. pendingAction is static, so it is reset in case
        // another test left a value in it.
        AlarmTriggerService.currentAlarmId = 7;
        AlarmTriggerService.pendingAction.set(0);
        // Each action leaves its own value in pendingAction. A snooze also queues its minutes, and
        // the poll below drains that queue again.
        receiver.onReceive(app, new Intent("com.lansaza.timekeeper.alarm_silent").putExtra("alarmId", 7));
        assertEquals(4, AlarmTriggerService.pendingAction.get());
        receiver.onReceive(app, new Intent("com.lansaza.timekeeper.alarm_snooze").putExtra("alarmId", 7)
                .putExtra("snoozeTimeInMinutes", 20));
        assertEquals(2, AlarmTriggerService.pendingAction.get());
        assertEquals(20, (int) AlarmTriggerService.snoozeQueue.poll());
        // dropped: no action, a negative id; terminate of another alarm leaves the ringing one alone
        receiver.onReceive(app, new Intent().putExtra("alarmId", 7));
        receiver.onReceive(app, new Intent("com.lansaza.timekeeper.alarm_close").putExtra("alarmId", -1));
        receiver.onReceive(app, new Intent("com.lansaza.timekeeper.alarm_terminate").putExtra("alarmId", 8));
        assertEquals(2, AlarmTriggerService.pendingAction.get());
        receiver.onReceive(app, new Intent("com.lansaza.timekeeper.alarm_terminate").putExtra("alarmId", 7));
        assertEquals(3, AlarmTriggerService.pendingAction.get());
        // Put back so that no alarm looks like it is ringing for later code.
        AlarmTriggerService.currentAlarmId = -1;

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // cancelling a snooze sends a one-shot alarm back to its schedule: done, so disabled
        AlarmConfig alarm = store("", System.currentTimeMillis());
        // A system alarm ten minutes ahead and a notification with id 56 are set up, so the cancel
        // can be seen removing both.
        AlarmScheduler.getInstance().schedule(app, alarm, System.currentTimeMillis() + 600_000, 1, 56);
        nm.notify(56, new Notification());
        receiver.onReceive(app, new Intent("com.lansaza.timekeeper.alarm_cancel_delaying").putExtra("alarmId", (int) alarm.id)
                .putExtra("snoozeNotifyId", 56));
        // The repeat rule is empty, so going back to the schedule ends this one-shot alarm and
        // clears its enabled flag.
        until(() -> !AppDatabase.getInstance(app).alarmDao().getAlarm(alarm.id).enabled);
        assertNull(shadowOf(nm).getNotification(56));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
