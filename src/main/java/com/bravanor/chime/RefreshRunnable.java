/*
 * Runnable that, when run, calls initAds on the ringtone activity it was given.
 */
package com.bravanor.chime;

class RefreshRunnable implements Runnable {
    final ChimeRingtonesActivity activity;

    RefreshRunnable(ChimeRingtonesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.initAds();
    }
}
