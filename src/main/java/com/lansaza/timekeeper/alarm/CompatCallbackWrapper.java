package com.lansaza.timekeeper.alarm;

/** The same restart, registered through AnimatedVectorDrawableCompat's static helper. */
public class CompatCallbackWrapper extends CompatVectorCallback {
    public CompatCallbackWrapper(AlarmTriggerActivity activity) {
        super(activity);
    }
}
