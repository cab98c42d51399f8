package com.lansaza.timekeeper.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import d.f.b.l;

import app.main.core.alarm.CancelDelayingTask;
import app.main.core.util.TaskExecutor;

import j.a.a.c.b;

/**
 * Turns alarm notification actions into state changes on AlarmTriggerService or into notification
 * cleanup. Intents without an action or with a negative alarmId are dropped.
 */
public class AlarmActionReceiver extends BroadcastReceiver {
	public static final int DEFAULT_ID = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int alarmId = intent.getIntExtra("alarmId", -1);
		if (b.b(action) || alarmId < 0) {
			return;
		}
		int snoozeMinutes = intent.getIntExtra("snoozeTimeInMinutes", -1);
		switch (action) {
			case "com.example.timekeeper.alarm_silent":
				AlarmTriggerService.userAction.set(4);
				break;
			case "com.example.timekeeper.alarm_snooze":
				// The snooze length is queued only when positive; a missing or zero extra snoozes
				// without queueing a length.
				AlarmTriggerService.userAction.set(2);
				if (snoozeMinutes > 0) {
					AlarmTriggerService.snoozeQueue.offer(snoozeMinutes);
				}
				AlarmTriggerService.ringing.set(false);
				AlarmTriggerService.notifyActionChanged();
				AlarmTriggerService.stopAlarm(context, alarmId);
				break;
			case "com.example.timekeeper.alarm_close":
				AlarmTriggerService.userAction.set(1);
				AlarmTriggerService.ringing.set(false);
				AlarmTriggerService.notifyActionChanged();
				AlarmTriggerService.stopAlarm(context, alarmId);
				break;
			case "com.example.timekeeper.alarm_terminate":
				AlarmTriggerService.stopAlarm(context, alarmId);
				// only interrupt the service if it is ringing this very alarm
				synchronized (AlarmTriggerService.class) {
					// Terminate always stops the given alarm, but only signals the ringing loop
					// when that loop is running this same alarm, so terminating another alarm does
					// not cut off the current one.
					if (AlarmTriggerService.triggeringAlarmId == alarmId) {
						AlarmTriggerService.userAction.set(3);
						AlarmTriggerService.ringing.set(false);
						AlarmTriggerService.notifyActionChanged();
					}
				}
				break;
			case "com.example.timekeeper.alarm_cancel_delaying": {
				// A notification id of 0 or less means none was posted, so nothing is cancelled.
				int lazyNotifyId = intent.getIntExtra("snoozeNotifyId", 0);
				if (lazyNotifyId > 0) {
					new l(context).b(lazyNotifyId);
				}
				TaskExecutor.execute(new CancelDelayingTask(context, alarmId));
			} break;
			case "com.example.timekeeper.alarm_close_delaying": {
				int lazyNotifyId = intent.getIntExtra("snoozeNotifyId", 0);
				if (lazyNotifyId > 0) {
					new l(context).b(lazyNotifyId);
				}
			} break;
			case "com.example.timekeeper.alarm_close_missed":
				// Unlike the delaying actions, -1 is the only "absent" value here.
				int missedNotifyId = intent.getIntExtra("notifyId", -1);
				if (missedNotifyId != -1) {
					new l(context).b(missedNotifyId);
				}
				break;
		}
	}
}
