package com.bravanor.alarm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.format.DateFormat;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lansaza.timekeeper.R;

import java.util.Calendar;

/**
 * The dialog fragment used in picking and setting the alarm time
 * (just a wrapper for the TimePickerDialog)
 */
public class TimePickerFragment extends androidx.fragment.app.DialogFragment implements
		TimePickerDialog.OnTimeSetListener {

	/**
	 * 0 means unset; the picker then shows the current time.
	 */
	private long triggerTime;

	public TimePickerFragment() {
		triggerTime = 0;
	}

	public void setTriggerTime(long time) {
		triggerTime = time;
	}

	@SuppressLint("InlinedApi") @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity theActivity = getActivity();
		Calendar calendar = Calendar.getInstance();

		// check to see if the trigger time has been set so that the dialog
		// knows which time to display
		if (triggerTime > 0) {
			calendar.setTimeInMillis(triggerTime);
		}

		// extract hour and minute to display
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// the activity is used as the listener if it implements
		// OnTimeSetListener, otherwise this fragment is
		TimePickerDialog tpd;

		// The activity must implement OnTimeSetListener to get the picked time.
		if (theActivity instanceof TimePickerDialog.OnTimeSetListener) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				tpd = new TimePickerDialog(theActivity,
						android.R.style.Theme_Holo_Light_Dialog,
						(TimePickerDialog.OnTimeSetListener) theActivity,
						hour, minute, DateFormat.is24HourFormat(getActivity()));
			} else {
				tpd = new TimePickerDialog(theActivity,
						R.style.Theme_AppCompat_Light,
						(TimePickerDialog.OnTimeSetListener) theActivity,
						hour, minute, DateFormat.is24HourFormat(getActivity()));
			}
		} else {
			// Fallback that routes the result to onTimeSet below, which only reports an error.
			tpd = new TimePickerDialog(theActivity,
					this, hour, minute,DateFormat.is24HourFormat(getActivity()));
		}
		// Applied after either branch, so both dialog variants use the same background.
		tpd.getWindow().setBackgroundDrawableResource(R.color.empty);
		return tpd;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay,
			int minute) {
		// Reached only when the activity is not a listener; the picked time is discarded.
		Toast.makeText(
				getActivity(),
				"error: activity not implementing TimePickerDialog.OnTimeSetListener",
				Toast.LENGTH_SHORT).show();
	}
}
