package com.lansaza.timekeeper.alarm;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lansaza.timekeeper.R;

/**
 * Lets the user tick the days an alarm repeats on; OK hands the new rule to the listener.
 */
public class RepeatDialogFragment extends DialogFragment {
    public RepeatRule rule;
    public OnRepeatSetListener listener;
    public boolean[] checked;

    public interface OnRepeatSetListener {
        void onRepeatSet(RepeatRule rule);
    }

    /** Takes the rule's days as the dialog's ticks. */
    public void prepare() {
        checked = rule.days.clone();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.alarm_edit_repeat)
                .setMultiChoiceItems(R.array.alarm_rule_days, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    System.arraycopy(checked, 0, rule.days, 0, 7);
                    listener.onRepeatSet(rule);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
