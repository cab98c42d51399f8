package com.common.android.utils;

import android.app.Activity;
import android.content.Context;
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

    /** Diagnostics: appended to the app's log file while FileLogger is enabled. */
    public static void log(Context context, String message) {
        FileLogger.log(message);
    }
}
