package com.lansaza.timekeeper.alarm;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.lansaza.timekeeper.R;

/**
 * Shows the ringing alarm on the full-screen alarm and starts its clock blinking; a deleted alarm
 * closes the screen.
 */
public class AlarmObserver implements Observer<AlarmConfig> {
    public final AlarmTriggerActivity activity;

    public AlarmObserver(AlarmTriggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(AlarmConfig alarm) {
        if (alarm == null) {
            activity.finish();
            return;
        }
        ((TextView) activity.findViewById(R.id.alarm_trigger_title)).setText(alarm.title);
        activity.updateSnoozeLabel();
        activity.handler.removeCallbacks(activity.blinkRunnable);
        activity.handler.post(activity.blinkRunnable);
    }
}
