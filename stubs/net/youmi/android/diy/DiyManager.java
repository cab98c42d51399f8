package net.youmi.android.diy;

import android.content.Context;

/** Stand-in for the youmi ad SDK's recommend wall: there are no offers, so nothing is shown. */
public class DiyManager {
    public static void initAdObjects(Context context) {
    }

    public static void showRecommendWall(Context context) {
    }
}
