/*
 * Click handler that closes the ringtone activity by calling finish on it, whatever view was
 * clicked.
 */
package com.bravanor.chime;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final ChimeRingtonesActivity activity;

    FinishClickListener(ChimeRingtonesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }

}
