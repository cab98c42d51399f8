package net.youmi.android;

import android.content.Context;

import net.youmi.android.dev.AppUpdateInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the youmi ad SDK's AdManager (not served by any registry). No ads are fetched.
 * The online config is read from a local properties file: its path is the preference
 * "youmi_online_config" (default preferences), by default files/youmi_online_config.properties.
 * syncCheckAppUpdate names an update only when that file holds "appUpdateUrl"
 * (and "appUpdateTips" for its message).
 */
public class AdManager {
    public static final String PREF_CONFIG_PATH = "youmi_online_config";
    private final Context context;

    private AdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AdManager getInstance(Context context) {
        return new AdManager(context);
    }

    public void init(String appId, String appSecret, boolean testMode) {
    }

    private Properties load() {
        Properties properties = new Properties();
        String path = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString(PREF_CONFIG_PATH, new File(context.getFilesDir(), "youmi_online_config.properties").getPath());
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            // no file: every key is absent
        }
        return properties;
    }

    public String syncGetOnlineConfig(String key, String defaultValue) {
        return load().getProperty(key, defaultValue);
    }

    public AppUpdateInfo syncCheckAppUpdate() {
        Properties properties = load();
        String url = properties.getProperty("appUpdateUrl");
        return url == null ? null : new AppUpdateInfo(url, properties.getProperty("appUpdateTips", ""));
    }
}
