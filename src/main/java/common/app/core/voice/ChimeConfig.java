package common.app.core.voice;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.android.utils.AppUtils;

/**
 * The global chime settings, one shared instance. GlobalSettingFragment writes each switch under
 * its "chime.*" key; load reads them all back. Both go through the device-protected storage
 * context, so a service started before unlock reads what the settings screen wrote.
 */
public class ChimeConfig {
    private static final ChimeConfig instance = new ChimeConfig();

    /** Master switch: no chime is set or played while it is off. */
    public boolean enabled = true;
    /** Set the chimes again after a restart of the device or the app. */
    public boolean autoRestart = true;
    /** No chime and no vibration during a call. */
    public boolean noChimeWhenCall;
    /** Play only with the ringer on normal; vibrate instead when it is silent or on vibrate. */
    public boolean vibrateWhenQuiet;
    /** Play on the music stream instead of the alarm stream. */
    public boolean streamTypeMusic;
    /** Set the chime's system alarm inexactly while the device is idle. */
    public boolean noExactWhenIdle;
    /** The welcome voice; the free version cannot turn it off. */
    public boolean welcomeVoice = true;

    public static ChimeConfig getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences(Context context) {
        return AppUtils.getStorageContext(context).getSharedPreferences("chime_config", Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public void load(Context context) {
        SharedPreferences prefs = getPreferences(context);
        enabled = prefs.getBoolean("chime.enable", true);
        autoRestart = prefs.getBoolean("chime.autoRestart", true);
        noChimeWhenCall = prefs.getBoolean("chime.noChimeWhenCall", false);
        vibrateWhenQuiet = prefs.getBoolean("chime.vibrateWhenQuiet", false);
        streamTypeMusic = prefs.getBoolean("chime.streamTypeMusic", false);
        noExactWhenIdle = prefs.getBoolean("chime.noExactWhenIdle", false);
        welcomeVoice = prefs.getBoolean("chime.welcomeVoice", true);
    }
}
