package com.lansaza.timekeeper.alarm;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the stop button starts dragging it: the button hides and its shadow view follows the
 * finger until it is dropped.
 */
public class StopTouchListener implements View.OnTouchListener {
    public final AlarmTriggerActivity activity;

    public StopTouchListener(AlarmTriggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        View.DragShadowBuilder shadow = activity.new AlarmShadowBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.startDragAndDrop(null, shadow, null, 0);
        } else {
            view.startDrag(null, shadow, null, 0);
        }
        activity.stopButton.setVisibility(View.INVISIBLE);
        activity.shadowView.setVisibility(View.VISIBLE);
        return true;
    }
}
