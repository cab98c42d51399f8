package com.bravanor.alarm;

import android.view.View;

class SnoozeClickListener implements View.OnClickListener {
	final AlarmTriggeredActivity activity;

	SnoozeClickListener(AlarmTriggeredActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Set before snooze() so onDestroy does not snooze a second time.
		activity.handled = true;
		activity.snooze();
	}

}
