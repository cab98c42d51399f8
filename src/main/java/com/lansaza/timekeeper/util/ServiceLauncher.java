package com.lansaza.timekeeper.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.lansaza.timekeeper.chime.WakeupReceiver;
import com.lansaza.timekeeper.task.TaskExecutor;

/**
 * Starts the app's background work once the main screen is created.
 */
public class ServiceLauncher {
    public Context context;

    public void init(Activity activity, Handler handler) {
        this.context = activity.getApplicationContext();
    }

    /** Sets the system alarm of the next chime. */
    public void launch() {
        final Context context = this.context;
        TaskExecutor.execute(() -> WakeupReceiver.scheduleNextChime(context));
    }
}
