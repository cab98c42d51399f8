/*
 * Shows a multiple-choice list of repeat days backed by an eight-entry boolean array.
 * loadFromAlarm fills the array from RepeatSettings.getDays, each tap writes one entry, and OK
 * hands that same array to the listener given to setListener. Call loadFromAlarm before the dialog
 * is created, because onCreateDialog passes the array in as the initial checked states.
 */
package com.bravanor.alarm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.lansaza.timekeeper.R;

/**
 * A dialog fragment for picking the "repeat on" days. This one uses
 * multiple-choice, so users can pick as many days as they wish.
 */
public class RepeatDaysDialog extends androidx.fragment.app.DialogFragment implements
		android.content.DialogInterface.OnClickListener,
		android.content.DialogInterface.OnMultiChoiceClickListener {

	/**
	 * Indexes follow RepeatSettings.setDays (0 Monday through 6 Sunday, 7 holiday handling), so
	 * the item positions in R.array.alarm_weeks must match this order.
	 */
	private boolean[] selectedDays;
	private RepeatDaysListener listener = null;

	public RepeatDaysDialog() {
		selectedDays = new boolean[8];
	}

	/**
	 * Configures this dialog to use the repeat settings of the alarm pointed to
	 */
	public void loadFromAlarm(RepeatSettings repeatSettings) {
		repeatSettings.getDays(selectedDays);
	}

	public void setListener(RepeatDaysListener l) {
		listener = l;
	}

	@SuppressLint("NewApi") @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}

		builder.setTitle(getResources().getString(R.string.alarm_repeat));
		// Cancel has no handler, so the listener is not told, though taps already made remain in
		// selectedDays.
		builder.setMultiChoiceItems(R.array.alarm_weeks, selectedDays, this)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null);
		Dialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawableResource(R.color.empty);
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			// The array itself is passed, not a copy, so later taps in this dialog change what the
			// listener holds.
			listener.onDaysSelected(selectedDays);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// which is the item's list position, used directly as the array index.
		selectedDays[which] = isChecked;
	}

}
