/*
 * Puts a new StateHolder with the current time into LaunchState and then marks it done.
 */
package com.lansaza.timekeeper.task;

import android.app.Activity;

import com.lansaza.timekeeper.appcenter.StateHolder;

/**
 * Fills LaunchState once per process.
 */
public class LaunchStateTask implements Runnable {
    public LaunchStateTask(Activity activity) {
    }

    @Override
    public void run() {
        // The holder is set before done because both fields are volatile, so a reader that sees
        // done as true also sees this holder.
        LaunchState.holder = new StateHolder(System.currentTimeMillis());
        LaunchState.done = true;
    }
}
