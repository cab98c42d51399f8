package com.bravanor.alarm;

/**
 * Runnable for refreshing the list of alarms within this activity
 */
class RefreshAlarmsRunnable implements Runnable {
	final AlarmsActivity activity;

	RefreshAlarmsRunnable(AlarmsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Runs on whichever thread posts this runnable.
		activity.refreshAlarms();
	}
}
