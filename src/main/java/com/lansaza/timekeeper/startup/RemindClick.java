package com.lansaza.timekeeper.startup;

import android.view.View;

import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.R;

/**
 * Click on the free-version reminder of the main screen: tells what the free version lacks.
 */
public class RemindClick {
    public static final View.OnClickListener listener =
            v -> AppUtils.showToast(v.getContext(), R.string.main_free_remind_msg);
}
