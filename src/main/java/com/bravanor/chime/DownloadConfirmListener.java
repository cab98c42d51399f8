/*
 * Confirm-dialog handler that starts downloading its ringtone through
 * ChimeRingtonesActivity.downloadRingtone, reaching the activity through the DownloadClickListener
 * that created it. It does not check which button was pressed.
 */
package com.bravanor.chime;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    private final DownloadableChime ringtone;

    final DownloadClickListener owner;

    DownloadConfirmListener(DownloadClickListener downloadClickListener, DownloadableChime ringtone) {
        this.owner = downloadClickListener;
        this.ringtone = ringtone;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChimeRingtonesActivity.downloadRingtone(owner.activity, ringtone);
    }
}
