/*
 * Keeps the width an ImageView measures and cuts its measured height to a quarter by integer
 * division, so a 400×800 measurement becomes 400×200.
 */
package com.quadevik.finddifferenceroom2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WidgetQuarterIV extends ImageView {
    public WidgetQuarterIV(Context context) {
        super(context);
    }

    public WidgetQuarterIV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetQuarterIV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() / 4);
    }

}
