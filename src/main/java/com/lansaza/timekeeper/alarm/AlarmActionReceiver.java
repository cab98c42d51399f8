/*
 * Turns the alarm notification's button broadcasts into signals on AlarmTriggerService's shared
 * static state: a pending action code, a queue of snooze minutes, a repeat-notify flag, a stop
 * request for the trigger thread and the notification cancel. Intents with a blank action or a
 * negative alarm id are dropped before any work. The delaying and missed actions only cancel a
 * notification whose id comes in another extra, and cancel-delaying also hands a
 * CancelDelayingTask to TaskExecutor.
 */
package com.lansaza.timekeeper.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.lansaza.timekeeper.task.TaskExecutor;

import org.apache.commons.lang3.StringUtils;

public class AlarmActionReceiver extends BroadcastReceiver {
	public static final int DEFAULT_ID = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A missing id defaults to -1, so the check below rejects it.
		int alarmId = intent.getIntExtra("alarmId", -1);
		if (StringUtils.isBlank(action) || alarmId < 0) {
			return;
		}
		int snoozeMinutes = intent.getIntExtra("snoozeTimeInMinutes", -1);
		switch (action) {
			case "com.lansaza.timekeeper.alarm_silent":
				AlarmTriggerService.pendingAction.set(4);
				break;
			case "com.lansaza.timekeeper.alarm_snooze":
				AlarmTriggerService.pendingAction.set(2);
				// Only a positive snooze length is queued; a missing extra (-1) or 0 leaves the
				// queue unchanged.
				if (snoozeMinutes > 0) {
					AlarmTriggerService.snoozeQueue.offer(snoozeMinutes);
				}
				// The action code and flag are written before the trigger thread is stopped, so
				// they are in place when it stops.
				AlarmTriggerService.repeatNotify.set(false);
				AlarmTriggerService.stopTriggerThread();
				AlarmTriggerService.cancelNotification(context, alarmId);
				break;
			case "com.lansaza.timekeeper.alarm_close":
				AlarmTriggerService.pendingAction.set(1);
				AlarmTriggerService.repeatNotify.set(false);
				AlarmTriggerService.stopTriggerThread();
				AlarmTriggerService.cancelNotification(context, alarmId);
				break;
			case "com.lansaza.timekeeper.alarm_terminate":
				// The notification for this id is cancelled even when the service is ringing a
				// different alarm.
				AlarmTriggerService.cancelNotification(context, alarmId);
				// only interrupt the service if it is ringing this very alarm
				synchronized (AlarmTriggerService.class) {
					if (AlarmTriggerService.currentAlarmId == alarmId) {
						AlarmTriggerService.pendingAction.set(3);
						AlarmTriggerService.repeatNotify.set(false);
						AlarmTriggerService.stopTriggerThread();
					}
				}
				break;
			case "com.lansaza.timekeeper.alarm_cancel_delaying": {
				int lazyNotifyId = intent.getIntExtra("snoozeNotifyId", 0);
				// The extra defaults to 0, and only a positive notification id is cancelled.
				if (lazyNotifyId > 0) {
					NotificationManagerCompat.from(context).cancel(lazyNotifyId);
				}
				// The cancel work runs on TaskExecutor, not on the receiver's thread.
				TaskExecutor.execute(new CancelDelayingTask(context, alarmId));
			} break;
			case "com.lansaza.timekeeper.alarm_close_delaying": {
				int lazyNotifyId = intent.getIntExtra("snoozeNotifyId", 0);
				if (lazyNotifyId > 0) {
					NotificationManagerCompat.from(context).cancel(lazyNotifyId);
				}
			} break;
			case "com.lansaza.timekeeper.alarm_close_missed":
				int missedNotifyId = intent.getIntExtra("notifyId", -1);
				// A value of -1 means the intent carried no notification id.
				if (missedNotifyId != -1) {
					NotificationManagerCompat.from(context).cancel(missedNotifyId);
				}
				break;
		}
	}
}
