/*
 * Touch handler that closes the settings activity's volume popup on any touch and returns false,
 * so the event is not consumed.
 */
package com.bravanor.chime;

import android.view.MotionEvent;
import android.view.View;

class DismissDialogTouchListener implements View.OnTouchListener {
    final ChimeSettingsActivity activity;

    DismissDialogTouchListener(ChimeSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        activity.volumePopup.dismiss();
        return false;
    }
}
