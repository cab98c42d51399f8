/*
 * Dialog button handler that, on any button press, starts downloading the ringtone it was built
 * with by calling ChimeRingtonesActivity.downloadRingtone with the stored activity.
 */
package com.bravanor.chime;

import android.content.DialogInterface;

class ApplyDialogListener implements DialogInterface.OnClickListener {
    private final DownloadableChime ringtone;
    final ChimeRingtonesActivity activity;

    ApplyDialogListener(ChimeRingtonesActivity chimeRingtonesActivity, DownloadableChime ringtone){
        this.activity = chimeRingtonesActivity;
        this.ringtone = ringtone;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChimeRingtonesActivity.downloadRingtone(activity, ringtone);
    }
}
