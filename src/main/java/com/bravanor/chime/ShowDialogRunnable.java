/*
 * Runnable that, when run, calls initAds on the settings activity it was given.
 */
package com.bravanor.chime;

class ShowDialogRunnable implements Runnable {
    final ChimeSettingsActivity activity;

    ShowDialogRunnable(ChimeSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        //做一次广告
        activity.initAds();
    }
}
