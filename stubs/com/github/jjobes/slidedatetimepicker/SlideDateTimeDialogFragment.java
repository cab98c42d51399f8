/*
 * Stand-in for com.github.jjobes:SlideDateTimePicker (not served by any Maven repository): only
 * the members the chime editor calls, built on the platform's DatePickerDialog/TimePickerDialog.
 */
package com.github.jjobes.slidedatetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows a date picker and, once a date is set, a time picker; the listener gets both together.
 * The listener is kept in a static field, as in the library, so a dialog restored after
 * recreation can be pointed at a new one.
 */
public class SlideDateTimeDialogFragment extends DialogFragment {
    public static final String TAG_SLIDE_DATE_TIME_DIALOG_FRAGMENT = "tagSlideDateTimeDialogFragment";

    public static SlideDateTimeListener mListener;

    public static SlideDateTimeDialogFragment newInstance(SlideDateTimeListener listener, Date initialDate,
            boolean is24HourTime) {
        mListener = listener;
        SlideDateTimeDialogFragment fragment = new SlideDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("initialDate", initialDate);
        args.putBoolean("is24HourTime", is24HourTime);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final Context context = requireContext();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime((Date) args.getSerializable("initialDate"));
        final boolean is24Hour = args.getBoolean("is24HourTime");
        return new DatePickerDialog(context, (view, year, month, day) -> {
            calendar.set(year, month, day);
            new TimePickerDialog(context, (timeView, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                if (mListener != null) {
                    mListener.onDateTimeSet(calendar.getTime());
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24Hour).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
