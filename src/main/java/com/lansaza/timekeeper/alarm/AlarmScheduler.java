package com.lansaza.timekeeper.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.MainActivity;

import app.core.data.alarm.AlarmDao;

/**
 * Sets and clears the system alarm of each alarm: when it is due, AlarmTriggerService is started
 * with the alarm's id, its snooze count and the id of the snooze notification to clear.
 */
public class AlarmScheduler {
    public static final AlarmScheduler instance = new AlarmScheduler();

    public static AlarmScheduler getInstance() {
        return instance;
    }

    /** The alarm's one pending intent (request code = its id); the extras are replaced on each set. */
    public PendingIntent pendingIntent(Context context, AlarmConfig alarm, int snoozeCount, int snoozeNotifyId) {
        Intent intent = new Intent(context, AlarmTriggerService.class);
        intent.putExtra("alarmId", alarm.id);
        intent.putExtra("snoozeCount", snoozeCount);
        intent.putExtra("snoozeNotifyId", snoozeNotifyId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, alarm.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return PendingIntent.getService(context, alarm.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void schedule(Context context, AlarmConfig alarm, long time, int snoozeCount, int snoozeNotifyId) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent show = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        am.setAlarmClock(new AlarmManager.AlarmClockInfo(time, show),
                pendingIntent(context, alarm, snoozeCount, snoozeNotifyId));
    }

    public void cancel(Context context, AlarmConfig alarm) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = pendingIntent(context, alarm, 0, 0);
        am.cancel(pi);
        pi.cancel();
    }

    /**
     * This ringing of the alarm is over: an auto-delete alarm is deleted, a repeating one set to
     * its next time, a one-shot one disabled. Runs off the main thread.
     */
    public void finish(Context context, AlarmConfig alarm) {
        AlarmDao dao = AppDatabase.getInstance(context).alarmDao();
        RepeatRule rule = new RepeatRule(alarm.repeat);
        if (alarm.autoDelete) {
            cancel(context, alarm);
            dao.delete(alarm);
        } else if (!rule.isOnce() && alarm.enabled) {
            alarm.triggerTime = alarm.calculateTriggerTime(context);
            dao.update(alarm);
            schedule(context, alarm, alarm.triggerTime, 0, 0);
        } else {
            cancel(context, alarm);
            alarm.enabled = false;
            dao.update(alarm);
        }
    }
}
