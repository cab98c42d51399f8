package com.common.android.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.bravanor.util.FileLogger;
import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.alarm.AlarmConfig;
import com.lansaza.timekeeper.alarm.AlarmScheduler;
import com.lansaza.timekeeper.alarm.AlarmTriggerService;
import com.lansaza.timekeeper.task.TaskExecutor;
import com.lansaza.timekeeper.util.PreferenceUtils;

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

    public static void showError(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Adds a new alarm: stores it (it gets its id) at its next time and sets its system alarm.
     */
    public static void scheduleAlarm(final Context context, final AlarmConfig alarm) {
        TaskExecutor.execute(() -> {
            alarm.triggerTime = alarm.calculateTriggerTime(context);
            alarm.id = (int) AppDatabase.getInstance(context).alarmDao().insert(alarm);
            if (alarm.enabled) {
                AlarmScheduler.getInstance().schedule(context, alarm, alarm.triggerTime, 0, 0);
            }
        });
    }

    /** The app's off switch (setting "app_disabled" = "1"): alarms then stay silent. */
    public static boolean isDisabled() {
        Context context = appContext;
        return context != null && "1".equals(PreferenceUtils.getString(context, "app_disabled"));
    }

    /** The ringing alarm's notification channel, created if needed; null below Android O. */
    public static NotificationChannel getOrCreateChannel(Context context, String channelId) {
        AlarmTriggerService.createAlarmChannel(context, channelId);
        return getNotificationChannel(context, channelId);
    }

    public static void reportError(Context context, String message) {
        Log.e("timekeeper", message);
    }

    /**
     * Takes the partial wake lock (the given one again, or a new one with the tag) for the timeout.
     */
    public static PowerManager.WakeLock acquireWakeLock(PowerManager.WakeLock wakeLock, Context context, String tag, long timeout) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        }
        wakeLock.acquire(timeout);
        return wakeLock;
    }

    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /** Renders a text with simple HTML markup (e.g. a coloured tag). */
    public static CharSequence formatText(String text) {
        return androidx.core.text.HtmlCompat.fromHtml(text, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** Local midnight of the day; month counts from 0 as in DatePicker. */
    public static java.util.Calendar toCalendar(int year, int month, int day) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }
}
