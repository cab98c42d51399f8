package com.bravanor.alarm;

class ResetSnoozeRunnable implements Runnable {
	final AlarmTriggeredActivity activity;

	ResetSnoozeRunnable(AlarmTriggeredActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The timeout stops the ringing and snoozes; handled keeps onDestroy from snoozing again.
		activity.handled = true;
		activity.snooze();
	}

}
