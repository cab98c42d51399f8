/*
 * Click handler that shows a short toast on the application context, saying the feature is not
 * available yet and to watch for a later version.
 */
package com.bravanor.chime;

import android.view.View;
import android.widget.Toast;

class ComingSoonClickListener implements View.OnClickListener {
    final ChimeRingtonesActivity activity;

    ComingSoonClickListener(ChimeRingtonesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(activity.getApplicationContext(), "由于时间仓促，该功能暂未实现。请关注整点报时最新版本的情况。", Toast.LENGTH_SHORT).show();
    }
}
