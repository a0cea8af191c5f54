/*
 * Makes an ImageView square by setting its measured height to the width it measured, so a view
 * measured 300 px wide is also made 300 px tall.
 */
package com.quadevik.finddifferenceroom2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WidgetSquareIV extends ImageView {
    public WidgetSquareIV(Context context) {
        super(context);
    }

    public WidgetSquareIV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetSquareIV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
