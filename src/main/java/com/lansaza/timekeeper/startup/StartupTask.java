package com.lansaza.timekeeper.startup;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.util.PreferenceUtils;

/**
 * First-run work of the main screen: the privacy consent, asked until it is accepted.
 */
public class StartupTask {
    public static final String KEY_CONFIRMED = "confirm_launch_permission";

    public void run(final Activity activity) {
        if ("1".equals(PreferenceUtils.getString(activity, KEY_CONFIRMED, ""))) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.first_run_privacy_title)
                .setMessage(R.string.first_run_privacy_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.first_run_privacy_accept,
                        (dialog, which) -> PreferenceUtils.putString(activity, KEY_CONFIRMED, "1"))
                // Refusing closes the screen; its onStop shows first_run_privacy_deny_msg and ends
                // the process while the consent is not stored.
                .setNegativeButton(R.string.first_run_privacy_refuse, (dialog, which) -> activity.finish())
                .show();
    }
}
