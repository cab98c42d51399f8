package com.bravanor.alarm;

class ResetSnoozeRunnable implements Runnable {
	final AlarmTriggeredActivity activity;

	ResetSnoozeRunnable(AlarmTriggeredActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.snoozed = false;
		activity.startAlarm();
	}

}
