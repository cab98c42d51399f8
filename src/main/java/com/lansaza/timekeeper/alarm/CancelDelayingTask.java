package com.lansaza.timekeeper.alarm;

import android.content.Context;

import com.lansaza.timekeeper.AppDatabase;

/**
 * Drops the pending snooze of an alarm: it goes back to its regular schedule as if this ringing
 * were closed.
 */
public class CancelDelayingTask implements Runnable {
    public final Context context;
    public final int alarmId;

    public CancelDelayingTask(Context context, int alarmId) {
        this.context = context.getApplicationContext();
        this.alarmId = alarmId;
    }

    @Override
    public void run() {
        AlarmConfig alarm = AppDatabase.getInstance(context).alarmDao().getAlarm(alarmId);
        if (alarm != null) {
            AlarmScheduler.getInstance().finish(context, alarm);
        }
    }
}
