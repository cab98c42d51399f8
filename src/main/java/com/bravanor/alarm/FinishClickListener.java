/*
 * Closes the AlarmsActivity given to the constructor whenever the view this listener is attached
 * to is clicked.
 */
package com.bravanor.alarm;

import android.view.View;

/**
 * Click listener for the Finish button
 */
class FinishClickListener implements View.OnClickListener {
	final AlarmsActivity activity;

	FinishClickListener(AlarmsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
