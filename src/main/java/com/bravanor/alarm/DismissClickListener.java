package com.bravanor.alarm;

import android.view.View;

/**
 * Click listener for the "Dismiss" button
 */
class DismissClickListener implements View.OnClickListener {
	final AlarmTriggeredActivity activity;

	DismissClickListener(AlarmTriggeredActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Stops the ringing before the activity is dismissed.
		activity.stopAlarm();
		activity.dismiss();
	}
}
