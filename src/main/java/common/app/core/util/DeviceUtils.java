package common.app.core.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.TypedValue;

/**
 * Screen and device state helpers.
 */
public class DeviceUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Whether the lock screen is showing. */
    public static boolean isLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }
}
