/*
 * Holds a context and a message so that reporting a player error can be queued as a Runnable; run
 * passes both unchanged to AppUtils.reportError.
 */
package com.lansaza.timekeeper.alarm;

import android.content.Context;

import com.common.android.utils.AppUtils;

/** Reports a ringtone player error, on the main thread. */
public class MediaErrorTask implements Runnable {
    public final Context context;
    public final String message;

    public MediaErrorTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        AppUtils.reportError(context, message);
    }
}
