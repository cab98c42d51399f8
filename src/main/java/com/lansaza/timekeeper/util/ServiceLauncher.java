package com.lansaza.timekeeper.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * Starts the app's background work once the main screen is created.
 */
public class ServiceLauncher {
    public Context context;
    public Handler handler;

    public void init(Activity activity, Handler handler) {
        this.context = activity.getApplicationContext();
        this.handler = handler;
    }

    public void launch() {
    }
}
