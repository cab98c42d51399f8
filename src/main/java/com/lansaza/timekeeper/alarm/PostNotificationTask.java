/*
 * Shows one prepared notification once a fixed delay has passed; the delay is spent sleeping
 * inside run, so whatever thread runs it is blocked for that time.
 */
package com.lansaza.timekeeper.alarm;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** Posts a notification after a delay, so it comes after the ringing notification is gone. */
public class PostNotificationTask implements Runnable {
    public final long delay;
    public final NotificationManagerCompat manager;
    public final int notifyId;
    public final Notification notification;

    public PostNotificationTask(long delay, Context context, AlarmConfig alarm, NotificationManagerCompat manager,
                                int notifyId, Notification notification) {
        this.delay = delay;
        this.manager = manager;
        this.notifyId = notifyId;
        this.notification = notification;
    }

    @Override
    public void run() {
        try {
            // An interrupt ends the wait early; the flag is restored and the notification is still
            // posted right away.
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Posting under an id that is already shown replaces that notification instead of adding a
        // second one.
        manager.notify(notifyId, notification);
    }
}
