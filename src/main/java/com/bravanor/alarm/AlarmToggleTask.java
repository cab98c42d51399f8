package com.bravanor.alarm;

import android.os.AsyncTask;

/**
 * Deletes one alarm off the UI thread, then reloads the list. The activity is held
 * until the task finishes.
 */
class AlarmToggleTask extends AsyncTask<Void, Void, Void> {
	final AlarmsActivity activity;
	private final int alarmId;

	AlarmToggleTask(AlarmsActivity activity, int alarmId) {
		this.activity = activity;
		this.alarmId = alarmId;
	}

	// This method performs the actual task of deleting an alarm
	// and cancelling its system alarm.
	@Override
	protected Void doInBackground(Void... params) {
		// The application context is used, so the store call does not depend on the activity's own
		// context.
		new AlarmScheduler().deleteAlarm(activity.getApplicationContext(),
				alarmId);
		return null;
	}

	// This method is used within the UI thread, and provides a safe
	// mechanism by which the view can be re-drawn.
	@Override
	protected void onPostExecute(Void result) {
		// Runs only after the row has been deleted.
		activity.reloadAlarms();
	}
}
