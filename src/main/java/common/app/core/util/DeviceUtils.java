package common.app.core.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.util.TypedValue;

import com.common.android.utils.AppUtils;

/**
 * Screen and device state helpers.
 */
public class DeviceUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** The ringer is silent or on vibrate (read through AppUtils.appContext; false before it is set). */
    public static boolean isMute() {
        AudioManager audioManager = audioManager();
        return audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /** A wired headset or a Bluetooth audio device is connected. */
    public static boolean isHeadsetPlugIn() {
        AudioManager audioManager = audioManager();
        return audioManager != null && (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn());
    }

    private static AudioManager audioManager() {
        Context context = AppUtils.appContext;
        return context != null ? (AudioManager) context.getSystemService(Context.AUDIO_SERVICE) : null;
    }

    /** Whether the lock screen is showing. */
    public static boolean isLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }
}
