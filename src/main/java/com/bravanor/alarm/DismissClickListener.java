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
		// confirmAlarm stops the ringing; handled keeps onDestroy from snoozing it again.
		activity.handled = true;
		activity.confirmAlarm();
	}
}
