package com.common.android.utils;

import android.content.Context;
import android.os.Build;

public class AppUtils {

    /** Device-protected storage on N+, so the database and settings can be read before unlock. */
    public static Context getStorageContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createDeviceProtectedStorageContext();
        }
        return context;
    }
}
