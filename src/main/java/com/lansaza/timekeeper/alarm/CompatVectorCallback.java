package com.lansaza.timekeeper.alarm;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

/** Restarts the stop button's animation when it ends (compat animated vector). */
public class CompatVectorCallback extends Animatable2Compat.AnimationCallback {
    public final AlarmTriggerActivity activity;

    public CompatVectorCallback(AlarmTriggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        activity.handler.post(activity::startIconAnimation);
    }
}
