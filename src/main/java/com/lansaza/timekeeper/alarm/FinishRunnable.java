package com.lansaza.timekeeper.alarm;

import androidx.lifecycle.Lifecycle;

/** Closes the full-screen alarm if it is still out of sight a moment after it stopped. */
public class FinishRunnable implements Runnable {
    public final AlarmTriggerActivity activity;

    public FinishRunnable(AlarmTriggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            activity.finish();
        }
    }
}
