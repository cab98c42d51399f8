package com.lansaza.timekeeper.alarm;

/** Vibration patterns of a ringing alarm: 0 "normal", 1 "quick" (off/on milliseconds). */
public class VibratePatterns {
    public static final long[][] patterns = {{0, 800, 800}, {0, 200, 200}};

    public static long[] get(int index) {
        return patterns[index];
    }
}
