/*
 * A LinearLayout that takes every touch event away from its children.
 */
package com.lansaza.timekeeper.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterceptLinearLayout extends LinearLayout {
    public InterceptLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends each gesture to this layout's own onTouchEvent.
        return true;
    }
}
