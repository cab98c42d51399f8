package com.lansaza.timekeeper.alarm;

import android.view.DragEvent;
import android.view.View;

/** Drag events over the stop button itself move the shadow like those over the rest of the screen. */
public class StopDragListener implements View.OnDragListener {
    public final AlarmTriggerActivity activity;

    public StopDragListener(AlarmTriggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        return activity.stopAreaDragListener.onDrag(view, event);
    }
}
