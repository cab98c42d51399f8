package com.lansaza.timekeeper;

import android.content.Context;

/**
 * Launch-time work off the main thread: opens the database, so its validation and migration run
 * before a screen needs it.
 */
public class LaunchTask implements Runnable {
    public final Context context;

    public LaunchTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AppDatabase.getInstance(context);
    }
}
