package com.bravanor.alarm;

/**
 * Runnable that, when run, calls initAds on the AlarmConfigActivity passed to its constructor.
 */
class ConfigInitRunnable implements Runnable {
	final AlarmConfigActivity activity;
	ConfigInitRunnable(AlarmConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.initAds();
	}

}
