package net.youmi.android.banner;

import android.content.Context;
import android.view.View;

/** Stand-in for the youmi ad SDK's banner: a plain empty view of the banner's size (no ads). */
public class AdView extends View {
    private final AdSize size;

    public AdView(Context context, AdSize size) {
        super(context);
        this.size = size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.width * density), widthMeasureSpec),
                resolveSize((int) (size.height * density), heightMeasureSpec));
    }
}
