package com.lansaza.timekeeper.util;

import android.Manifest;

/**
 * Permissions the app asks for and the licence state the screens check.
 */
public class AppChecks {
    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    public static boolean hasFullVersion() {
        return Licenses.isPro();
    }

    public static boolean hasFreeAccess() {
        return Licenses.isTrial();
    }
}
