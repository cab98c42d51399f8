package com.lansaza.timekeeper.task;

import android.app.Activity;

import com.lansaza.timekeeper.appcenter.StateHolder;

/**
 * Fills LaunchState once per process.
 */
public class LaunchStateTask implements Runnable {
    public final Activity activity;

    public LaunchStateTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LaunchState.holder = new StateHolder(System.currentTimeMillis());
        LaunchState.done = true;
    }
}
