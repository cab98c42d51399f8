/*
 * Dialog click listener that opens HolidayInfoActivity from the held AlarmConfigActivity,
 * whichever button was pressed, since the which argument is ignored.
 */
package com.bravanor.alarm;

import android.content.DialogInterface;
import android.content.Intent;

import com.lansaza.timekeeper.app.HolidayInfoActivity;

class HolidayInfoClickListener implements DialogInterface.OnClickListener {
	final AlarmConfigActivity activity;

	HolidayInfoClickListener(AlarmConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The activity starts the intent, so no new-task flag is needed even though the intent is
		// built from the application context.
		Intent intent = new Intent(this.activity.getApplicationContext(), HolidayInfoActivity.class);
		this.activity.startActivity(intent);
	}

}
