package com.lansaza.timekeeper.alarm;

import android.content.Context;

import com.lansaza.timekeeper.AppDatabase;

/**
 * Stores the edited alarm, then sets its system alarm at its next time, or clears it when the
 * alarm is disabled.
 */
public class SaveAlarmTask implements Runnable {
    public final AlarmEditActivity activity;
    public final Context context;

    public SaveAlarmTask(AlarmEditActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        AlarmConfig alarm = activity.alarm;
        if (alarm.enabled) {
            alarm.triggerTime = alarm.calculateTriggerTime(context);
        }
        AppDatabase.getInstance(context).alarmDao().update(alarm);
        if (alarm.enabled) {
            AlarmScheduler.getInstance().schedule(context, alarm, alarm.triggerTime, 0, 0);
        } else {
            AlarmScheduler.getInstance().cancel(context, alarm);
        }
    }
}
