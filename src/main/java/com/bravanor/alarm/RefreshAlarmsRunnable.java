package com.bravanor.alarm;

/**
 * Runnable that shows the banner of the alarm list once the screen is up
 */
class RefreshAlarmsRunnable implements Runnable {
	final AlarmsActivity activity;

	RefreshAlarmsRunnable(AlarmsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Runs on whichever thread posts this runnable.
		activity.initAds();
	}
}
