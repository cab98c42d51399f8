package com.lansaza.timekeeper.power;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vendors' own battery saver switches: the Settings.System keys they keep it under and, per
 * upper-case manufacturer, the value the key holds while the saver is on.
 */
public class BatterySaverCompat {
    public final List<String> saverModeKeys = Arrays.asList("POWER_SAVE_MODE_OPEN", "SmartModeStatus");
    public final Map<String, Integer> saverModeValues = new HashMap<>();

    public BatterySaverCompat() {
        saverModeValues.put("XIAOMI", 1);
        saverModeValues.put("HUAWEI", 4);
    }
}
