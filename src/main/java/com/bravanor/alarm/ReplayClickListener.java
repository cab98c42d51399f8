package com.bravanor.alarm;

import android.view.View;

/**
 * Click listener for the replay snooze button
 */
class ReplayClickListener implements View.OnClickListener {
	final AlarmTriggeredActivity activity;

	ReplayClickListener(AlarmTriggeredActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Marks the alarm handled (no snooze on destroy) and restarts the ringing at once.
		activity.handled = true;
		activity.startAlarm();
	}
}
