package common.app.core.util;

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
}
