package com.common.android.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.bravanor.util.FileLogger;

/**
 * Helpers shared by the app's screens and services: storage context, toasts.
 */
public class AppUtils {
    /**
     * The application context, recorded when the main screen starts, for helpers that are called
     * without a context.
     */
    public static volatile Context appContext;

    /**
     * Records the application context of a started screen.
     */
    public static void attach(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    /**
     * The device-protected storage context on API 24+, so data stays readable before unlock.
     */
    public static Context getStorageContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createDeviceProtectedStorageContext();
        }
        return context;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * The app's notification channel of that id, or null when it does not exist (always before O).
     */
    public static NotificationChannel getNotificationChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager == null ? null : manager.getNotificationChannel(channelId);
    }

    /**
     * Starts the activity; false when nothing handles the intent or the start is refused.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void showToastText(Context context, String text) {
        showToast(context, text);
    }

    /** Diagnostics: appended to the app's log file while FileLogger is enabled. */
    public static void log(Context context, String message) {
        FileLogger.log(message);
    }
}
