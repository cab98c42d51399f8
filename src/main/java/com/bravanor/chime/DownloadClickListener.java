/*
 * Download button handler that finds the downloadable ringtone whose button id matches the clicked
 * view. It then shows a confirm dialog with that ringtone's size, and confirming starts the
 * download through DownloadConfirmListener.
 */
package com.bravanor.chime;

import android.view.View;

import com.bravanor.util.DownloadConfirmDialog;
import com.lansaza.timekeeper.R;

class DownloadClickListener implements View.OnClickListener {

    final ChimeRingtonesActivity activity;

    DownloadClickListener(ChimeRingtonesActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the first downloadable entry with that button id, or null if none matches. onClick
     * uses the result directly, so each download button's id must match an entry.
     */
    private ChimeRingtone findRingtone(int buttonId) {
        ChimeRingtone rt = null;
        for (ChimeRingtone item : activity.ringtones) {
            if (item instanceof DownloadableChime) {
                if (((DownloadableChime) item).getButtonId() == buttonId) {
                    rt = item;
                    break;
                }
            }
        }
        return rt;
    }

    @Override
    public void onClick(View view) {
        DownloadableChime ringtone = (DownloadableChime) findRingtone(view.getId());

        // The size label fills the string resource's format argument, for example 472KB.
        String message = activity.getResources().getString(R.string.ringtone_schema_confirm_downloadbutton, ringtone.getSizeLabel());
        DownloadConfirmDialog downloadDialog = new DownloadConfirmDialog(activity, message, new DownloadConfirmListener(this, ringtone));
        downloadDialog.show();
    }
}
