/*
 * A horizontal row of dot images that works as a page indicator. Pages count from 1, and page 0
 * means no dot is lit. setMaxPage grows or trims the row of gray dots so the child count matches
 * the page total. setCurrentPage turns the chosen page's dot dark green and the previous one back
 * to gray. The two public fields are the only state and must stay in step with the child views, so
 * change them through these setters.
 */
package com.lansaza.timekeeper.app.floors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lansaza.timekeeper.R;

import common.app.core.util.DeviceUtils;

public class IconFloorIndicator extends LinearLayout {

    public int maxPage = 0;
    public int currentPage = 0;

    /**
     * Growing appends gray dots with 2 dp margins, so going from 3 to 5 pages adds dots at indices
     * 3 and 4. Shrinking drops trailing dots and then asks for page 1. A total of 0 clears
     * everything, and an equal count changes nothing.
     */
    public void setMaxPage(int maxPage) {
        if (maxPage == 0) {
            removeAllViews();
            currentPage = 0;
            this.maxPage = 0;
        } else {
            if (this.maxPage < maxPage) {
                for (int i = 0; i < maxPage - this.maxPage; i++) {
                    ImageView dotView = new ImageView(getContext());
                    dotView.setScaleType(ImageView.ScaleType.CENTER);
                    dotView.setImageResource(R.drawable.shape_circle_gray);
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    int margin = DeviceUtils.dpToPx(getContext(), 2);
                    layoutParams.setMargins(margin, margin, margin, margin);
                    dotView.setLayoutParams(layoutParams);
                    addView(dotView);
                }
                this.maxPage = maxPage;
            } else {
                if (maxPage < this.maxPage) {
                    // This removes the children from index maxPage onward, so shrinking from 5 to
                    // 2 removes three dots starting at index 2.
                    removeViews(maxPage, this.maxPage - maxPage);
                    this.maxPage = maxPage;
                    setCurrentPage(1);
                }
            }
        }
    }

    public IconFloorIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);
    }

    /**
     * A repeat of the current page, or a page above maxPage, is ignored. A dot's index is its page
     * minus one, so moving from page 2 to 3 grays index 1 and darkens index 2. A page of 0 or less
     * only clears the old dot.
     */
    public void setCurrentPage(int currentPage) {
        if (this.currentPage == currentPage || currentPage > this.maxPage) {
            return;
        }
        int lastPage = this.currentPage;
        // The bounds check skips the old dot when no page was set (index -1) or when a shrink has
        // already removed it.
        if (--lastPage >= 0 && lastPage < getChildCount()) {
            ImageView lastDotView = (ImageView) getChildAt(lastPage);
            lastDotView.setImageResource(R.drawable.shape_circle_gray);
        }

        int targetPage = currentPage - 1;
        if (targetPage >= 0) {
            ImageView currentDotView = (ImageView) getChildAt(targetPage);
            currentDotView.setImageResource(R.drawable.shape_circle_darkgreen);
        }
        this.currentPage = currentPage;
    }
}
