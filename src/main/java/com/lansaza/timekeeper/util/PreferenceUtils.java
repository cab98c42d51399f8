package com.lansaza.timekeeper.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lansaza.timekeeper.R;

/**
 * The app's own key-value settings, in one preferences file.
 */
public class PreferenceUtils {
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    /**
     * Base address of the app's own server (voice list and packs, recommended apps): the setting
     * "app_server_url" when set, else the string resource app_server_url.
     */
    public static String getServerUrl(Context context) {
        return getString(context, "app_server_url", context.getString(R.string.app_server_url));
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public Context context;

    public static PreferenceUtils getInstance(Context context) {
        PreferenceUtils utils = new PreferenceUtils();
        utils.context = context;
        return utils;
    }

    /** The file path of a ringtone chosen as a music file (file: Uri), else null: play the Uri. */
    public String resolve(String ringtone) {
        Uri uri = Uri.parse(ringtone);
        return "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }
}
