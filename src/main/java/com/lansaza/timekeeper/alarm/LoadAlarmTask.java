/*
 * Reads one alarm by id from the database and hands it to the edit activity; view work is posted
 * to handlers, never done in run itself.
 */
package com.lansaza.timekeeper.alarm;

import android.content.Context;

import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.task.TaskExecutor;

/**
 * Loads the alarm being edited into the edit screen, then fills its views; a missing alarm closes
 * the screen.
 */
public class LoadAlarmTask implements Runnable {
    public final Context context;
    public final AlarmEditActivity activity;
    public final int alarmId;

    public LoadAlarmTask(Context context, AlarmEditActivity activity, int alarmId) {
        this.context = context.getApplicationContext();
        this.activity = activity;
        this.alarmId = alarmId;
    }

    @Override
    public void run() {
        AlarmConfig alarm = AppDatabase.getInstance(context).alarmDao().getAlarm(alarmId);
        // A deleted or unknown id yields null, and then the error and the finish run together on
        // the main handler.
        if (alarm == null) {
            TaskExecutor.mainHandler.post(() -> {
                AppUtils.showError(activity, "alarm " + alarmId + " not found");
                activity.finish();
            });
            return;
        }
        activity.alarm = alarm;
        // Both fields are set before updateViews is posted, so the refresh sees the loaded alarm.
        activity.alarmLoaded = true;
        activity.handler.post(activity::updateViews);
    }
}
