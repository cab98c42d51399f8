package com.lansaza.timekeeper.util;

/**
 * Licence state of this install. Nothing in the app grants a licence: the app runs as the free
 * version.
 */
public class Licenses {
    private static volatile String level = "free";

    public static boolean isPro() {
        return "pro".equals(level);
    }

    public static boolean isTrial() {
        return "trial".equals(level);
    }
}
