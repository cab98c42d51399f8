package com.lansaza.timekeeper.util;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A time picker dialog opened at {@link #time}; the chosen hour and minute go to the listener.
 */
public class TimePickerFragment extends DialogFragment {
    public long time;
    public TimePickerDialog.OnTimeSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return new TimePickerDialog(requireContext(), listener, c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), DateFormat.is24HourFormat(requireContext()));
    }
}
