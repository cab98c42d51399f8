/*
 * Click listener that hides the clicked view and reveals the alarms_more_items section of
 * AlarmConfigActivity. If the clicked view is not visible, nothing happens.
 */
package com.bravanor.alarm;

import android.view.View;

import com.lansaza.timekeeper.R;

class MoreItemsClickListener implements android.view.View.OnClickListener {
	final AlarmConfigActivity activity;
	MoreItemsClickListener(AlarmConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
			View view = activity.findViewById(R.id.alarms_more_items);			
			view.setVisibility(View.VISIBLE);
		}
	}
}
