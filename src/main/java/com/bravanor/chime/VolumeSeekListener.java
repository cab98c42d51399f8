/*
 * Seek bar handler that saves the volume only when the finger lifts, copying the bar's progress
 * into the activity's settings and storing it.
 */
package com.bravanor.chime;

import android.widget.SeekBar;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ChimeSettingsActivity activity;

    VolumeSeekListener(ChimeSettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Positions passed while dragging are ignored, so the stored volume changes once per drag.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 手指离开滑动条，更新配置。
        activity.settings.setVolume(seekBar.getProgress());
        activity.settings.saveVolume(activity.getApplicationContext());
    }
}
