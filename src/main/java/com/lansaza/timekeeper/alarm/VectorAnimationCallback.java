package com.lansaza.timekeeper.alarm;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

/** Restarts the stop button's animation when it ends (platform animated vector). */
public class VectorAnimationCallback extends Animatable2.AnimationCallback {
    public final AlarmTriggerActivity activity;

    public VectorAnimationCallback(AlarmTriggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        activity.handler.post(activity::startIconAnimation);
    }
}
